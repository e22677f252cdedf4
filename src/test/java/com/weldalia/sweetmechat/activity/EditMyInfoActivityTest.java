package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;

public class EditMyInfoActivityTest extends AppTest {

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
        for (String refused : new String[]{"Al", "Abcdefghijklmnopqr"}) {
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
        try (InputStream in = new URL(server.baseUrl + "media/avatar.png").openStream()) {
            Files.write(image.toPath(), in.readAllBytes());
        }
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class).setup().get();
        for (int entry : new int[]{R.id.tv_choose_from_album, R.id.tv_take_photo}) {
            String before = user.avatar;
            edit.rlPhoto.performClick();
            PictureSelector.pickForTest(image.getPath());
            edit.photoDialog.findViewById(entry).performClick();
            idleUntil(() -> !user.avatar.equals(before) && user.avatar.equals(UserSession.getSettings().getUserPhoto()));
            assertArrayEquals(Files.readAllBytes(image.toPath()), server.storedObject(user.avatar.substring(server.baseUrl.length())));
            idleUntil(() -> {
                Request shown = (Request) edit.ivPhoto.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
                return shown.isComplete() && shown.toString().contains("model=" + user.avatar + ",");
            });
        }
    }
}
