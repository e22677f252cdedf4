package app.payment.dialog.video;

/**
 * How TextureVideoPlayer fits the video into its view. With no mode set the video is stretched to
 * the view.
 */
public enum ScaleMode {
    /**
     * Fills the view keeping the video's aspect ratio; the overflowing edges are cut off.
     */
    CENTER_CROP
}
