/*
 * Tests a host's profile screen against the fake server's host 10001 and the screens it leads to:
 * the video and photo viewers from the banner, the chat after a greeting, and the video call. A
 * second test opens the photo viewer from an image in a chat. Each step takes the intent a click
 * started and builds the next activity from it with open.
 */
package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

public class BabyInfoActivityTest extends AppTest {

    private static <T> T open(Class<T> type, Intent intent) {
        // The raw Class cast lets any activity type be built and returned as T; the cast is
        // unchecked.
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    /** Clicks the banner page now shown and returns the screen it started. */
    private static Intent clickBannerPage(BabyInfoActivity profile, int position) {
        profile.banner.setCurrentItem(position, false);
        // The first child of the ViewPager2 is its RecyclerView. The holder for the current item
        // exists only after layout, so the next line polls for it.
        RecyclerView pages = (RecyclerView) profile.banner.getViewPager2().getChildAt(0);
        idleUntil(() -> pages.findViewHolderForAdapterPosition(profile.banner.getViewPager2().getCurrentItem()) != null);
        pages.findViewHolderForAdapterPosition(profile.banner.getViewPager2().getCurrentItem()).itemView.performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void profileShowsHostAndStartsChatCallAndViewers() {
        FakeServer.User me = signInAsVisitor();
        FakeServer.Host anna = server.host(10001);
        BabyInfoActivity profile = open(BabyInfoActivity.class,
                new Intent().putExtra("userId", "10001"));
        // Waits until the details block is visible and the price text is filled, before any field
        // is read.
        idleUntil(() -> profile.ll1.getVisibility() == View.VISIBLE && profile.tvPrice.getText().length() > 0);
        // Name and age are joined with " , ".
        assertEquals("Anna , 23", profile.tvName.getText().toString());
        assertEquals(anna.intro, profile.tvIntro.getText().toString());
        assertEquals(anna.country, profile.tvLocation.getText().toString());
        assertEquals(anna.language, profile.tvLanguage.getText().toString());
        assertEquals("60", profile.tvPrice.getText().toString());
        idleUntil(() -> profile.ivStatus.getDrawable() != null);
        // Host 10001 is online, so the status dot is the online circle drawable.
        assertEquals(R.drawable.shape_circle_online, shadowOf(profile.ivStatus.getDrawable()).getCreatedFromResId());

        // banner: the video first, then the photos
        assertEquals(1 + anna.photos, profile.mediaItems.size());
        // Banner position 1 opens the first media item, the video. Position 3 is media item 2, the
        // second photo, so the photo viewer opens at index 1.
        Intent video = clickBannerPage(profile, 1);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        String videoUrl = video.getStringExtra("videoUrl");
        assertTrue(videoUrl.endsWith("h10001.mp4"));
        Intent photos = clickBannerPage(profile, 3);
        assertEquals(ViewPagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(anna.photos, photos.getStringArrayExtra("images").length);
        assertEquals(1, photos.getIntExtra("current", -1));

        ViewPagerActivity pager = open(ViewPagerActivity.class, photos);
        ViewPager vp = pager.findViewById(R.id.vp_photos);
        assertEquals(anna.photos, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        VideoActivity player = open(VideoActivity.class, video);
        assertEquals(videoUrl, shadowOf(player.videoView).getVideoURIString());

        // say hi, then the same button opens the chat
        profile.ivChat.performClick();
        // The greeting is picked from the hi_text array, so the test reads it back from the toast
        // instead of expecting one fixed text.
        String greeting = ShadowToast.getTextOfLatestToast();
        assertTrue(Arrays.asList(profile.getResources().getStringArray(R.array.hi_text)).contains(greeting));
        // Once the user is flagged, the button shows the chat icon and the next click opens the
        // chat instead of greeting again.
        assertTrue(UserSession.getSettings().isUserFlagged("10001"));
        assertEquals(R.drawable.baby_info_chat, shadowOf(profile.ivChat.getDrawable()).getCreatedFromResId());
        idleUntil(() -> me.liked.contains(10001));
        Message[] last = new Message[1];
        // Fetches the latest message in the conversation to confirm the greeting was sent as a
        // text message.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "10001", -1, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        last[0] = messages.get(0);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        idleUntil(() -> last[0] != null);
        assertEquals(greeting, ((TextMessage) last[0].getContent()).getContent());
        profile.ivChat.performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("targetId"));
        assertEquals("Anna", chat.getStringExtra("targetName"));

        // The video chat button starts the call screen with the host's id and name.
        profile.llVideoChat.performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10001", call.getStringExtra("toUserId"));
        assertEquals("Anna", call.getStringExtra("toUserName"));
    }

    /** A photo in the chat (ChatListAdapter) opens PhotoActivity on its URL. */
    @Test
    public void chatImageOpensPhotoViewer() {
        signInAsVisitor();
        String url = server.baseUrl + "media/h10002_1.png";
        // Delivers an image from peer 10002 whose imageUri is a media URL on the fake server, so
        // the chat's first row holds that image.
        RongIMClient.deliverFromPeer("10002", new ImageMessage(("{\"imageUri\":\"" + url + "\"}").getBytes()));
        ConversationActivity chat = open(ConversationActivity.class,
                new Intent().putExtra("targetId", "10002").putExtra("targetName", "Bella"));
        idleUntil(() -> chat.rvChatlist.findViewHolderForAdapterPosition(0) != null);
        ImageView image = chat.rvChatlist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image);
        image.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("imgUrl"));
        PhotoActivity photo = open(PhotoActivity.class, viewer);
        assertEquals(url, photo.imgUrl);
    }
}
