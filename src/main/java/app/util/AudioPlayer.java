/*
 * Keeps a single static MediaPlayer: play releases any earlier one before preparing the next
 * asynchronously, so a new message cuts off the old, and playback starts from the prepared
 * callback.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice message at a time from its URL.
 */
public final class AudioPlayer {

    private static MediaPlayer player;

    public static void play(Context context, String url, MediaPlayer.OnCompletionListener onCompletion) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url));
            player.setOnCompletionListener(onCompletion);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be set is released at once, leaving the field null.
            release();
        }
    }

    public static void stop() {
        // Stopping keeps the player allocated; release frees it.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
