/*
 * A single process-wide player for the default ringtone. getInstance creates it once and returns
 * that same instance afterwards. playRingtone releases any earlier player and then starts a new
 * looping one, and stop releases it.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Loops the phone's ringtone while a call rings.
 */
public final class SoundPlayer {

    private static SoundPlayer instance;

    private final Context context;
    private MediaPlayer player;

    private SoundPlayer(Context context) {
        // Keeping the application context lets the singleton outlive the calling activity without
        // holding onto that activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public void playRingtone() {
        // Releasing first means a second call replaces the sound instead of running two players at
        // once.
        stop();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setup or start releases the half-built player, so player is null again
            // afterwards.
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
