// Stand-in replacement of the library com.luck.picture.lib (PictureSelector): only the members the app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one picture through the system: openGallery starts an ACTION_GET_CONTENT image picker,
 * openCamera an ACTION_IMAGE_CAPTURE. obtainMultipleResult turns the result Intent into the picked
 * picture, saved as a file in the cache dir; when the opening asked for cropping, the picture is
 * also cut to a centred square, saved beside it and given as the cut path.
 *
 * The result Intent may instead carry a picture's file path directly in the String extra
 * "kinship.picturePath" (EXTRA_PICTURE_PATH): a test hands in a picture this way.
 */
public class PictureSelector {

    public static final String EXTRA_PICTURE_PATH = "kinship.picturePath";

    private static Context sContext;
    private static boolean sCrop;

    public static void openGallery(Activity activity, int requestCode, boolean crop) {
        sContext = activity.getApplicationContext();
        sCrop = crop;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCamera(Activity activity, int requestCode, boolean crop) {
        sContext = activity.getApplicationContext();
        sCrop = crop;
        // Without an output file the camera returns its picture as the Bitmap extra "data".
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * At most one picture comes back here, read from the system picker's or camera's result. The
     * library returns every item chosen in its own picker, carried in the result Intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        String path = data.getStringExtra(EXTRA_PICTURE_PATH);
        try {
            if (path == null && data.getData() != null) {
                path = copyToCache(data.getData());
            } else if (path == null && data.getParcelableExtra("data") instanceof Bitmap) {
                path = saveToCache((Bitmap) data.getParcelableExtra("data"));
            }
        } catch (Exception e) {
            path = null;
        }
        if (path != null) {
            result.add(new LocalMedia(path, sCrop ? cropSquare(path) : null));
        }
        return result;
    }

    private static File newCacheFile() {
        File dir = sContext != null ? sContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, "picture_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
    }

    private static String copyToCache(Uri uri) throws Exception {
        File file = newCacheFile();
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    private static String saveToCache(Bitmap bitmap) throws Exception {
        File file = newCacheFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The centred square of the picture at path, saved as a new file; null if it can't be read. */
    private static String cropSquare(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        try {
            return saveToCache(square);
        } catch (Exception e) {
            return null;
        }
    }
}
