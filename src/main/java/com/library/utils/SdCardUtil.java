/*
 * Creates the folder if it does not exist yet.
 */
package com.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Makes sure the app's file folder exists: on external storage when it is mounted, else in
 * internal storage.
 */
public class SdCardUtil {

    public static void initFileDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalFilesDir can still return null when the storage is unavailable, which is
            // why dir is checked again below.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
