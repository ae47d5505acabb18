// Stand-in replacement of the library cn.bingoogolapple.qrcode (BGAQRCode camera scanner): only the members the app calls.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * The QRCodeView that decodes with zxing core. The picture (PNG, JPEG, ...) is read with
 * javax.imageio when the JVM has it (as under Robolectric, whose bitmaps hold no pixels), else with
 * BitmapFactory.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String decode(String path) {
        try {
            int[] size = new int[2];
            int[] pixels = readPixels(path, size);
            if (pixels == null) {
                return null;
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size[0], size[1], pixels)));
            // Only QR codes are read here, whereas the library's ZXingView uses a
            // MultiFormatReader that by default also accepts other barcode formats.
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static int[] readPixels(String path, int[] size) throws Exception {
        try {
            Class.forName("javax.imageio.ImageIO");
            return JvmImage.read(path, size);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            int[] pixels = new int[size[0] * size[1]];
            bitmap.getPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
            return pixels;
        }
    }

    /** Kept apart so that Android never loads the javax.imageio references. */
    private static class JvmImage {
        static int[] read(String path, int[] size) throws Exception {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            size[0] = image.getWidth();
            size[1] = image.getHeight();
            return image.getRGB(0, 0, size[0], size[1], null, 0, size[0]);
        }
    }
}
