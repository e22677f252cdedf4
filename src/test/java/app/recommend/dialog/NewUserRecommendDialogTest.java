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

import app.model.UserProfile;
import app.recommend.RecommendDialogLauncher;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import testsupport.AppTest;

public class NewUserRecommendDialogTest extends AppTest {

    @Test
    public void firstLaunchDialogLoadsRetriesAndGreetsEveryRecommendedUser() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecommendDialogLauncher.showIfEligible(host);
        host.getSupportFragmentManager().executePendingTransactions();
        NewUserRecommendDialog dialog = (NewUserRecommendDialog) host.getSupportFragmentManager()
                .findFragmentByTag(NewUserRecommendDialog.class.getName());
        String before = dialog.btn.getText().toString();
        while (before.equals(dialog.btn.getText().toString())) {
            // one task at a time, to see the first state the button takes
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        assertEquals(host.getString(R.string.loading), dialog.btn.getText().toString());
        assertFalse(dialog.btnWrapper.isClickable());
        // not signed in yet: the list request fails, the button offers a retry
        idleUntil(() -> host.getString(R.string.meet_network_error_retry_btn).equals(dialog.btn.getText().toString()));
        assertEquals(host.getString(R.string.click_to_refresh), ShadowToast.getTextOfLatestToast());

        FakeServer.User user = signInAsVisitor();
        dialog.btnWrapper.performClick();
        idleUntil(() -> host.getString(R.string.new_user_recommend_dialog_btn).equals(dialog.btn.getText().toString()));
        List<UserProfile> shown = new ArrayList<>(dialog.viewModel.recommendedUsers);
        assertEquals(shown.size(), dialog.gridView.getAdapter().getItemCount());
        assertTrue(shown.size() > 1);

        dialog.btnWrapper.performClick();
        idleUntil(() -> "Nice to meet you!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.getSupportFragmentManager().findFragmentByTag(NewUserRecommendDialog.class.getName()));
        for (UserProfile profile : shown) {
            assertTrue(user.liked.contains(Integer.parseInt(profile.userId)));
            List<String> greeted = new ArrayList<>();
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, profile.userId, -1, 5,
                    new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                        @Override
                        public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                            greeted.add(messages.size() == 1 ? "one" : "count " + messages.size());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode code) {
                            greeted.add(code.name());
                        }
                    });
            idleUntil(() -> !greeted.isEmpty());
            assertEquals("one", greeted.get(0));
        }
    }
}
