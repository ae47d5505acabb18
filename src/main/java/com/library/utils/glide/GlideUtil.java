/*
 * Loads images into views through Glide with the application context kept by init, so requests do
 * not stop with a screen. load keeps the view's first picture as its placeholder, and
 * loadCirclePicture crops through CircleTransform.
 */
package com.library.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.melbelia.kinshipmachine.R;

/**
 * Image loading with Glide 3 (a URL or a local file path). init must run first.
 */
public class GlideUtil {

    private static Context context;

    public static void init(Context c) {
        // Only the application context is kept, so this static field never holds a screen.
        context = c.getApplicationContext();
    }

    /**
     * The layout's picture of the view stays while loading and when the image cannot be had.
     */
    public static void load(String url, ImageView imageView) {
        // The tag remembers the picture the view had before its first load, and later loads reuse
        // it instead of whatever the previous load left behind.
        Object kept = imageView.getTag(R.id.glide_layout_picture);
        if (kept == null) {
            // An empty string marks a view that had no picture, so the tag is no longer null and
            // is not looked up again; the placeholder is then null.
            kept = imageView.getDrawable() != null ? imageView.getDrawable() : "";
            imageView.setTag(R.id.glide_layout_picture, kept);
        }
        Glide.with(context).load(url).placeholder(kept instanceof Drawable ? (Drawable) kept : null).into(imageView);
    }

    /**
     * Shows def while loading and when the image cannot be had.
     */
    public static void loadDef(String url, int def, ImageView imageView) {
        Glide.with(context).load(url).placeholder(def).error(def).into(imageView);
    }

    /**
     * Loads the image cropped to a circle.
     */
    public static void loadCirclePicture(String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(error)
                .transform(new CircleTransform(context)).into(imageView);
    }

    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The diameter is the shorter side, e.g. a 300x200 source gives a 200x200 result.
            int size = Math.min(source.getWidth(), source.getHeight());
            // A pooled bitmap is reused when one is available; otherwise a new one is made.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // The shader is shifted so the centre square is drawn; for 300x200 it moves 50 pixels
            // left and not at all vertically.
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float r = size / 2f;
            // Only pixels inside the circle are painted from the source.
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 puts this id into its cache key, so it must stay unique to this
            // transformation.
            return "GlideUtil.CircleTransform";
        }
    }
}
