package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector's chosen medium (see com.luck.picture.lib.PictureSelector): the files of the
 * crop, the app-private copy (Android 10+) and the compression.
 */
public class LocalMedia {
    private String cutPath;
    private String androidQToPath;
    private String compressPath;

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
