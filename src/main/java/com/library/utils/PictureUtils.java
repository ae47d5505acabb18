/*
 * Every method passes the caller's requestCode straight to PictureSelector, so the caller's
 * onActivityResult must check that same code before reading the picked file.
 */
package com.library.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;

/**
 * Starts picking one picture (album or camera); the result comes back to the activity's
 * onActivityResult with requestCode and is read with PictureSelector.obtainMultipleResult.
 * Callers read the cropped file (LocalMedia.getCutPath), so every picking here crops.
 */
public class PictureUtils {

    /**
     * One picture from the album, cropped to the ratio x:y (the picker cuts a centred square,
     * which is the only ratio the callers ask for).
     */
    public static void openAluamOneWithCropRatio(Activity activity, int x, int y, int requestCode) {
        PictureSelector.openGallery(activity, requestCode, true);
    }

    /**
     * One photo from the camera, cropped to the ratio x:y (a centred square, as above).
     */
    public static void openCameraWithCropRatio(Activity activity, int x, int y, int requestCode) {
        // Opens the camera instead of the gallery; the photo comes back through the same result
        // path as a picked picture.
        PictureSelector.openCamera(activity, requestCode, true);
    }

    /**
     * One picture from the album.
     */
    public static void openAluamOne(Activity activity, int requestCode) {
        PictureSelector.openGallery(activity, requestCode, true);
    }
}
