/*
 * Exercises the profile editor against the fake server. Nickname edits go through a dialog opened
 * from the name row, and avatar changes go through a photo dialog whose pick is answered in
 * advance by PictureSelector.pickForTest. A successful edit must reach the server user, the
 * session settings and the shown view. A refused or failed one must leave them unchanged, and a
 * failed upload must leave no loading dialog behind.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bumptech.glide.request.Request;
import com.luck.picture.lib.PictureSelector;
import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;

public class EditMyInfoActivityTest extends AppTest {

    /**
     * Opens the name dialog, types the name and commits. The dialog's views exist only after the
     * row click, so the steps must run in this order.
     */
    private static void commitName(EditMyInfoActivity edit, String name) {
        edit.rlName.performClick();
        ((EditText) edit.nameDialog.findViewById(R.id.et_input_name)).setText(name);
        edit.nameDialog.findViewById(R.id.tv_commit).performClick();
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShown() {
        FakeServer.User user = signInAsVisitor();
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        assertEquals(user.nickName, edit.tvName.getText().toString());
        commitName(edit, "Rosalind");
        idleUntil(() -> "Rosalind".equals(edit.tvName.getText().toString()));
        assertEquals("Rosalind", user.nickName);
        assertEquals("Rosalind", UserSession.getSettings().getUserName());
    }

    @Test
    public void nicknamesShorterThan3OrLongerThan17AreRefused() {
        FakeServer.User user = signInAsVisitor();
        String name = user.nickName;
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        // "Al" has 2 characters and the other name has 18, one on each side of the accepted 3 to
        // 17. Both must keep the dialog open for another try.
        for (String refused : new String[]{"Al", "Abcdefghijklmnopqr"}) {
            // Clearing the toasts first means an earlier toast cannot satisfy the check.
            ShadowToast.reset();
            commitName(edit, refused);
            assertEquals(edit.getString(R.string.toast_name_lenght_error), ShadowToast.getTextOfLatestToast());
            assertTrue(edit.nameDialog.isShowing());
        }
        assertEquals(name, edit.tvName.getText().toString());
        assertEquals(name, user.nickName);
    }

    @Test
    public void avatarFromGalleryOrCameraIsUploadedSavedAndShown() throws Exception {
        FakeServer.User user = signInAsVisitor();
        File image = File.createTempFile("avatar", ".png");
        // The image is fetched from the fake server's media path, so the upload carries real PNG
        // bytes that are later compared with the stored object.
        try (InputStream in = new URL(server.baseUrl + "media/avatar.png").openStream()) {
            Files.write(image.toPath(), in.readAllBytes());
        }
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        for (int entry : new int[]{R.id.tv_choose_from_album, R.id.tv_take_photo}) {
            String before = user.avatar;
            edit.rlPhoto.performClick();
            // pickForTest sets the picker's answer, so it has to come before the entry click that
            // starts picking.
            PictureSelector.pickForTest(image.getPath());
            edit.photoDialog.findViewById(entry).performClick();
            // The new avatar URL must differ from the previous one and match the session photo, so
            // each of the two passes proves its own upload.
            idleUntil(() -> !user.avatar.equals(before) && user.avatar.equals(UserSession.getSettings().getUserPhoto()));
            // The stored object's key is the avatar URL minus the server base URL, and its bytes
            // must equal the file's.
            assertArrayEquals(Files.readAllBytes(image.toPath()), server.storedObject(user.avatar.substring(server.baseUrl.length())));
            idleUntil(() -> {
                // Glide keeps its request as a tag on the image view. The wait ends once that
                // request is complete and its model is the new avatar URL.
                Request shown = (Request) edit.ivPhoto.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                return shown.isComplete() && shown.toString().contains("model=" + user.avatar + ",");
            });
        }
    }

    /**
     * Avatar uploads that fail (credentials refused or unreachable, no image file, storage unreachable):
     * the reason is shown, the loading dialog (due 300 ms after the pick) is gone, the avatar stays.
     */
    @Test
    public void failedAvatarUploadLeavesNoLoadingDialog() throws Exception {
        FakeServer.User user = signInAsVisitor();
        String authKey = UserSession.getSettings().getAuthKey();
        String avatar = user.avatar;
        File image = File.createTempFile("avatar", ".png");
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        // The storage endpoint is a system property, restored in finally so later tests upload
        // normally.
        String s3 = System.getProperty(FakeServer.S3_ENDPOINT_PROPERTY);
        try {
            // Four failures in order: a refused auth key, a missing file with valid credentials,
            // an unreachable storage endpoint on port 1, and last a stopped server, each with its
            // own toast.
            UserSession.getSettings().setAuthKey("expired");
            pickFailsWith(edit, "/no/such/avatar.png", R.string.request_server_failed);
            UserSession.getSettings().setAuthKey(authKey);
            pickFailsWith(edit, "/no/such/avatar.png", R.string.toast_error);
            System.setProperty(FakeServer.S3_ENDPOINT_PROPERTY, "http://127.0.0.1:1");
            pickFailsWith(edit, image.getPath(), R.string.toast_error);
            assertEquals(avatar, user.avatar);
        } finally {
            System.setProperty(FakeServer.S3_ENDPOINT_PROPERTY, s3);
        }
        server.stop();
        try {
            pickFailsWith(edit, image.getPath(), R.string.network_is_not_available);
        } finally {
            // Restarting in finally leaves the shared field holding a running server for the tests
            // that follow.
            server = FakeServer.start();
        }
    }

    private static void pickFailsWith(EditMyInfoActivity edit, String imagePath, int toast) {
        ShadowToast.reset();
        edit.rlPhoto.performClick();
        PictureSelector.pickForTest(imagePath);
        edit.photoDialog.findViewById(R.id.tv_choose_from_album).performClick();
        idleUntil(() -> edit.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is due 300 ms after the pick, so a full second passes before checking
        // that none is attached.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(edit.getSupportFragmentManager().findFragmentByTag(BaseActivity.LOADING_DIALOG_TAG));
    }
}
