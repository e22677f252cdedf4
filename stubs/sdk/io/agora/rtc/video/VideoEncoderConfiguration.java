package io.agora.rtc.video;

/**
 * Stand-in for the Agora RTC SDK's encoder settings (see io.agora.rtc.RtcEngine).
 */
public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum FRAME_RATE {
        /**
         * There is only 15 fps here, while the SDK's enum has more rates.
         */
        FRAME_RATE_FPS_15(15);

        public final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }
    }

    public enum ORIENTATION_MODE {
        /**
         * There is only portrait here, while the SDK also has adaptive and landscape modes.
         */
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    /** The engine picks the bitrate for the dimensions and frame rate. */
    public static final int STANDARD_BITRATE = 0;

    public final VideoDimensions dimensions;
    public final int frameRate;
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.value;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
