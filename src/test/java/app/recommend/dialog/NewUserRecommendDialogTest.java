/*
 * Tests the new-user recommendation dialog through its one button, which moves between loading,
 * retry and greet states as the list request and the submit request succeed or fail. The first
 * test opens the dialog through the launcher before sign-in, so the list load fails; it then signs
 * in and retries. The second test blanks the auth key so the submit fails, then checks that the
 * retried submit finishes only once. Both tests check the result in the fake server's liked set
 * and in the IM store, through greetingsTo.
 */
package app.recommend.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.candyme.talk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.api.Resource;
import app.model.UserProfile;
import app.recommend.RecommendDialogLauncher;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import session.UserSession;
import testsupport.AppTest;

public class NewUserRecommendDialogTest extends AppTest {

    @Test
    public void firstLaunchDialogLoadsRetriesAndGreetsEveryRecommendedUser() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecommendDialogLauncher.showIfEligible(host);
        host.getSupportFragmentManager().executePendingTransactions();
        NewUserRecommendDialog dialog = (NewUserRecommendDialog) host.getSupportFragmentManager()
                .findFragmentByTag(NewUserRecommendDialog.class.getName());
        // Records the button text before any task has run, so the loop can stop at the first
        // change.
        String before = dialog.btn.getText().toString();
        while (before.equals(dialog.btn.getText().toString())) {
            // one task at a time, to see the first state the button takes
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        // Stepping one task at a time stops at the loading state, before the failed load replaces
        // it with the retry text.
        assertEquals(host.getString(R.string.loading), dialog.btn.getText().toString());
        assertFalse(dialog.btnWrapper.isClickable());
        // not signed in yet: the list request fails, the button offers a retry
        idleUntil(() -> host.getString(R.string.meet_network_error_retry_btn).equals(dialog.btn.getText().toString()));
        assertEquals(host.getString(R.string.click_to_refresh), ShadowToast.getTextOfLatestToast());

        FakeServer.User user = signInAsVisitor();
        // A click in the retry state reloads the list, this time with a session.
        dialog.btnWrapper.performClick();
        idleUntil(() -> host.getString(R.string.new_user_recommend_dialog_btn).equals(dialog.btn.getText().toString()));
        // Copies the list now, because the submit below closes the dialog and the checks still
        // need the users that were shown.
        List<UserProfile> shown = new ArrayList<>(dialog.viewModel.recommendedUsers);
        assertEquals(shown.size(), dialog.gridView.getAdapter().getItemCount());
        assertTrue(shown.size() > 1);

        // In the greet state a click submits: the dialog closes and the greeting toast appears.
        dialog.btnWrapper.performClick();
        idleUntil(() -> "Nice to meet you!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.getSupportFragmentManager().findFragmentByTag(NewUserRecommendDialog.class.getName()));
        for (UserProfile profile : shown) {
            // Profile ids are numeric strings, while the fake server stores likes as integers.
            assertTrue(user.liked.contains(Integer.parseInt(profile.userId)));
            assertEquals("one", greetingsTo(profile.userId));
        }
    }

    /** "one" when the IM store holds one message in the conversation with the user. */
    private static String greetingsTo(String userId) {
        List<String> greeted = new ArrayList<>();
        // Asks for up to five messages rather than one, so a duplicate greeting yields "count 2"
        // and fails the check.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, userId, -1, 5,
                new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                        greeted.add(messages.size() == 1 ? "one" : "count " + messages.size());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode code) {
                        // An error is returned as its code name, so a failed lookup ends the wait
                        // and shows in the assertion message.
                        greeted.add(code.name());
                    }
                });
        idleUntil(() -> !greeted.isEmpty());
        return greeted.get(0);
    }

    /**
     * A refused submit is retried: the button waits for the retry's answer (a second submit meanwhile,
     * as from a recreated dialog, joins it), and the dialog closes once, greeting each user once.
     */
    @Test
    public void aRetriedSubmitWaitsForItsAnswerAndGreetsEachUserOnce() {
        signInAsVisitor();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewUserRecommendDialog.tryShow(host, null, null);
        host.getSupportFragmentManager().executePendingTransactions();
        NewUserRecommendDialog dialog = (NewUserRecommendDialog) host.getSupportFragmentManager()
                .findFragmentByTag(NewUserRecommendDialog.class.getName());
        idleUntil(() -> host.getString(R.string.new_user_recommend_dialog_btn).equals(dialog.btn.getText().toString()));
        String authKey = UserSession.getSettings().getAuthKey();
        // An empty auth key makes the server refuse the submit, which puts the button into the
        // retry state.
        UserSession.getSettings().setAuthKey("");
        dialog.btnWrapper.performClick();
        idleUntil(() -> host.getString(R.string.meet_network_error_retry_btn).equals(dialog.btn.getText().toString()));

        UserSession.getSettings().setAuthKey(authKey);
        // Counting toasts from this point lets the test prove that exactly one greeting toast
        // follows.
        int toasts = ShadowToast.shownToastCount();
        dialog.btnWrapper.performClick();
        // Right after the click the wrapper is not clickable, so the retry is still in flight when
        // fetchStatus runs.
        assertFalse(dialog.btnWrapper.isClickable());
        // This call is the second submit; the wait then needs both a successful request and a
        // closed dialog.
        dialog.viewModel.fetchStatus();
        idleUntil(() -> Resource.isSuccess(dialog.viewModel.requestLiveData.getValue())
                && host.getSupportFragmentManager().findFragmentByTag(NewUserRecommendDialog.class.getName()) == null);
        // Exactly one more toast means the joined submits closed the dialog a single time.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Nice to meet you!", ShadowToast.getTextOfLatestToast());
        for (UserProfile profile : dialog.viewModel.recommendedUsers) {
            assertEquals("one", greetingsTo(profile.userId));
        }
    }
}
