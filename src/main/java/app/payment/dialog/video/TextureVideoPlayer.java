package app.payment.dialog.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video into a TextureView with a MediaPlayer, scaled per ScaleMode. The player is opened
 * once the view's surface exists and released when that surface goes away (the view is detached),
 * so callers only drop their reference.
 */
public class TextureVideoPlayer implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "TextureVideoPlayer";

    private final Context context;
    private final TextureView textureView;
    private ScaleMode scaleMode;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri uri;
    private boolean looping, muted, prepared, startWhenPrepared;

    public TextureVideoPlayer(Context context, TextureView textureView) {
        this.context = context.getApplicationContext();
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Sets the video to play. It is opened now if the surface is ready, else when it becomes so.
     */
    public void play(Uri uri, boolean looping, boolean muted) {
        this.uri = uri;
        this.looping = looping;
        this.muted = muted;
        if (textureView.isAvailable()) {
            open(textureView.getSurfaceTexture());
        }
    }

    /**
     * Starts playback, at once if prepared, else as soon as preparation ends.
     */
    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    private void open(SurfaceTexture texture) {
        release();
        if (uri == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            surface = new Surface(texture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be opened leaves the view empty.
            Log.e(TAG, "cannot play " + uri, e);
            release();
        }
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void applyScale(int videoWidth, int videoHeight) {
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        if (scaleMode != ScaleMode.CENTER_CROP || videoWidth == 0 || videoHeight == 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The texture is stretched to the view; scale it back to the video's ratio, large enough
        // to cover the view, around the view's centre.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2, viewHeight / 2);
        textureView.setTransform(matrix);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        applyScale(mp.getVideoWidth(), mp.getVideoHeight());
        if (startWhenPrepared) {
            mp.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        applyScale(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        open(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (prepared) {
            applyScale(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
