/*
 * Drawing and touch share choose: dispatchTouchEvent maps the finger's y to an index into LETTERS,
 * stores it and invalidates, and onDraw colours that letter with mainColor and the rest with
 * text_363636. Each letter gets an equal slice of the height.
 */
package com.melbelia.kinshipmachine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;

/**
 * Vertical letter index. Touching or dragging over a letter reports it once per change and shows
 * it in the TextView given by setTextView; lifting the finger hides that view again.
 */
public class SideBar extends View {
    /**
     * 27 entries; both onDraw and the touch mapping divide the height by this length, so adding an
     * entry rescales every slot.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the letter under the finger, -1 when none is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // 12 sp converted with the display metrics, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == choose ? R.color.mainColor : R.color.text_363636));
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2;
            // Baseline at the slot's middle plus a third of the text size, which brings the glyphs
            // near the vertical centre; with height 540 each slot is 20 px, so letter 5 sits at
            // 110 plus that third.
            float y = singleHeight * i + singleHeight / 2 + paint.getTextSize() / 3;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Example: height 540 and y 100 give 100 / 540 × 27 = 5, "F". The cast truncates toward
        // zero, so a finger just above the top still maps to 0, while y at or below the bottom
        // gives 27 or more and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling clears the highlight wherever the finger is.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = index;
        }
        invalidate();
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
