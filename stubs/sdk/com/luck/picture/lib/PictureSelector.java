package com.luck.picture.lib;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for PictureSelector (com.luck.picture.lib, the v2 API), whose gallery and camera screens need a
 * device's media store and camera. The served v2.7.3-rc versions have these members, but their picker is
 * their own activities (not in the app's manifest, needing androidx.camera alphas no registry serves here)
 * and hands its result over through an internal static field, so a test can't give it an image. Here the
 * picker ends cancelled unless a test has handed it a file.
 * <p>
 * Test hook: {@link #pickForTest(String)}: the next picker (gallery or camera) returns that image file.
 */
public final class PictureSelector {
    private static String nextPick;

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.requireActivity());
    }

    /** Test hook: the next picker returns this image file; null: it ends cancelled. */
    public static synchronized void pickForTest(String imagePath) {
        nextPick = imagePath;
    }

    static synchronized String takePick() {
        String pick = nextPick;
        nextPick = null;
        return pick;
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this);
    }
}
