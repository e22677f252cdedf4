package com.luck.picture.lib.config;

/** Stand-in for PictureSelector's media types (see com.luck.picture.lib.PictureSelector). */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
