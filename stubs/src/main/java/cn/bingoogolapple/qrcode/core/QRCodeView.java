// Stand-in replacement of the library cn.bingoogolapple.qrcode (BGAQRCode camera scanner): only the members the app calls.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A scanner view without a camera: when spotting starts it reads the picture whose file path the
 * Java system property "kinship.scanImage" holds at that moment, decodes it (decode(String)) and
 * reports the text to the Delegate on the main thread. No property, no readable picture or no code
 * in it: nothing is reported, as with a camera that sees no code.
 */
public abstract class QRCodeView extends FrameLayout {

    /** System property naming the picture file the "camera" sees. */
    public static final String SCAN_IMAGE_PROPERTY = "kinship.scanImage";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate mDelegate;
    private boolean mCameraOpen;
    private boolean mShowRect;
    private int mSpotGeneration;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Unlike the library, which opens the hardware camera here and calls
     * onScanQRCodeOpenCameraError when that fails, this stub only sets a flag, so that error is
     * never reported.
     */
    public void startCamera() {
        mCameraOpen = true;
    }

    public void stopCamera() {
        mCameraOpen = false;
        mShowRect = false;
        mSpotGeneration++;
        invalidate();
    }

    public void showScanRect() {
        mShowRect = true;
        invalidate();
    }

    /**
     * The library decodes live camera frames here, while this stub decodes the file once per call,
     * on the calling thread, before posting the result.
     */
    public void startSpot() {
        if (!mCameraOpen) {
            startCamera();
        }
        final int generation = ++mSpotGeneration;
        String path = System.getProperty(SCAN_IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return;
        }
        final String result = decode(path);
        if (result == null) {
            return;
        }
        // Reported later on the main thread, as a camera frame would be; a stop in between drops it.
        mHandler.post(() -> {
            if (generation == mSpotGeneration && mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        });
    }

    public void onDestroy() {
        stopCamera();
        mHandler.removeCallbacksAndMessages(null);
        mDelegate = null;
    }

    /** The text of the code in the picture at path, or null when there is none. */
    protected abstract String decode(String path);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.65f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }
}
