package com.luck.picture.lib;

import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.Collections;

/**
 * Stand-in for PictureSelector's picker settings (see PictureSelector). The stand-in neither crops nor
 * compresses: when those are asked for, the crop and compression paths name the chosen file itself.
 */
public final class PictureSelectionModel {
    private final PictureSelector selector;
    private boolean crop;
    private boolean compress;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /**
     * This setting and the others below without a field ignore their argument here, unlike the
     * library.
     */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        return this;
    }

    /** The picker's answer comes on the main thread once it closes. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // No picker screen opens here, unlike the library's picker activity: the test's pick is
        // read and cleared at once.
        String pick = PictureSelector.takePick();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pick == null || selector.activity.isFinishing()) {
                listener.onCancel();
                return;
            }
            LocalMedia media = new LocalMedia();
            media.setAndroidQToPath(pick);
            media.setCutPath(crop ? pick : null);
            media.setCompressPath(compress ? pick : null);
            listener.onResult(Collections.singletonList(media));
        });
    }
}
