/*
 * Checks the feedback screen. Valid content and email reach the server's feedback list and close
 * the screen with a success toast. Invalid input is refused with a toast and leaves the screen
 * open and the server list unchanged. A last test drives the loading dialog directly through
 * showLoading and dismissLoading.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import fakeserver.FakeServer;
import testsupport.AppTest;

public class FeedbackActivityTest extends AppTest {

    private static void submit(FeedbackActivity feedback, String content, String email) {
        feedback.etFeedbackContent.setText(content);
        feedback.etFeedbackEmail.setText(email);
        feedback.btnCommit.performClick();
    }

    @Test
    public void feedbackIsKeptByTheServerAndTheScreenCloses() {
        FakeServer.User user = signInAsVisitor();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        submit(feedback, "Video stops after a minute", "first.last@my-mail.co.uk");
        idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.toast_feed_back_success), ShadowToast.getTextOfLatestToast());
        // The newest entry is last in the server's list, whatever earlier tests added to it.
        Map<String, Object> kept = server.feedback().get(server.feedback().size() - 1);
        assertEquals(user.id, kept.get("userId"));
        assertEquals("Video stops after a minute", kept.get("content"));
        assertEquals("first.last@my-mail.co.uk", kept.get("email"));
    }

    @Test
    public void emptyContentAndEmptyOrMalformedEmailAreRefused() {
        // The count before submitting is the baseline; no refused submit may add an entry.
        int kept = server.feedback().size();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The checks go in order: empty content, then empty email, then a malformed email. Each
        // case breaks only the rule it targets.
        submit(feedback, "", "me@mail.co.uk");
        assertEquals(feedback.getString(R.string.toast_feedback_content_can_not_be_null), ShadowToast.getTextOfLatestToast());
        submit(feedback, "Crash", "");
        assertEquals(feedback.getString(R.string.toast_email_can_not_be_null), ShadowToast.getTextOfLatestToast());
        submit(feedback, "Crash", "me@mail");
        assertEquals(feedback.getString(R.string.please_input_correct_email), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(kept, server.feedback().size());
    }

    /** A loading dialog dismissed before its dialog is created still closes, and what follows it runs. */
    @Test
    public void loadingDismissedAtOnceClosesAndRunsWhatFollows() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A one-element array lets the lambda record that the follow-up ran.
        boolean[] followedUp = {false};
        feedback.showLoading(R.string.loading_dialog_commiting);
        feedback.dismissLoading(() -> followedUp[0] = true);
        // The 500 ms pass the dialog's show delay, and the extra idle() runs whatever was posted
        // at that moment.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(getMainLooper()).idle();
        assertTrue(followedUp[0]);
        assertNull(feedback.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_DIALOG_TAG));
    }
}
