/*
 * Scrolls vertically through a WheelAdapter's items, with the current item drawn in a middle band
 * between two lines. Touch input goes through a GestureDetector. Drags call doScroll directly,
 * while flings start a Scroller that the scrollStep runnable polls every STEP_DELAY ms. On
 * release, or after a fling, justify runs a short Scroller move that brings offset back to zero.
 * doScroll turns an offset beyond half an item into a change of currentItem through
 * setCurrentItem, which notifies changed listeners, and startScrolling and finishScrolling bracket
 * each gesture for the scroll listeners.
 */
package com.melbelia.kinshipmachine.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It draws the adapter's items with the current one in the middle band;
 * a drag or fling moves the items, and when the wheel stops the item in the band becomes
 * current. Changed listeners hear every change of the current item, scroll listeners hear when a
 * scroll starts and when it has settled.
 */
public class WheelView extends View {
    /**
     * The number of rows the measured height asks for: 5 item heights.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Delay between steps of a fling or of the settling movement, in ms.
     */
    private static final int STEP_DELAY = 10;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    /**
     * Twice the text size, so each row leaves room above and below its text.
     */
    private int itemHeight;

    /**
     * How far the items are moved from their resting place, in px; positive is downwards. It
     * stays within half an item height: beyond that the neighbour becomes current.
     */
    private float offset = 0;
    /**
     * True from the first touch until the wheel has settled; it keeps the started and finished
     * notices paired.
     */
    private boolean isScrolling = false;
    /**
     * True while the Scroller runs the settling move from justify rather than a fling. scrollStep
     * uses it to decide whether the end of a run finishes the gesture or still needs a justify.
     */
    private boolean isJustifying = false;
    /**
     * The Scroller position at the previous step. Each step scrolls only the difference, and this
     * is reset to 0 whenever a new Scroller run starts at 0.
     */
    private int lastScrollerY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(0xFFAAAAAA);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF363636);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch on a moving wheel stops the pending step and the Scroller, so the wheel
                // can be grabbed mid-fling or mid-settle.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                isJustifying = false;
                startScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the new one, so it is negated to move
                // the items with the finger.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollerY = 0;
                // Starts at 0 with huge bounds so the fling itself never stops on a limit; the
                // ends of a non-cyclic wheel are enforced in doScroll instead.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postDelayed(scrollStep, STEP_DELAY);
                return true;
            }
        });
        // With long press enabled, a held finger would turn into a long press and later moves
        // would no longer be reported as scrolls.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * A current item beyond the new adapter's end falls back to the first item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeping a still-valid index lets the day wheel keep its day when MyDatePicker swaps
        // adapters; a null adapter leaves an empty wheel at index 0.
        if (adapter == null || currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        offset = 0;
        // Layout is requested because the measured width depends on the adapter's longest item.
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index, without animation. On a cyclic wheel the index wraps round, on
     * another one an index out of range is ignored. Changed listeners hear of it only when the
     * current item really changes.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into range: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11, and 13
            // becomes 1.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            // Iterates over a copy so a listener may add or remove listeners during the callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : Math.max(adapter.getMaximumLength(), 0);
        // The width is counted in digit widths: a two-digit adapter gives 2 + 4 = 6 widths of "0",
        // leaving a margin around the text.
        int width = (int) (itemPaint.measureText("0") * (maxLength + 4));
        // resolveSize lets the parent's measure spec override the wished width and the five-row
        // height.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        // The two lines bound the middle band, half an item above and half an item below the
        // centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // This is the midpoint between ascent and descent relative to the baseline, so drawing at
        // y - textShift centres each text vertically on y.
        float textShift = (centerPaint.descent() + centerPaint.ascent()) / 2;
        // Counts the rows from the centre to the edge, plus one, so rows sliding in while offset
        // is non-zero are drawn. A five-row height gives 5 / 2 + 1 = 3, drawing i from -3 to 3.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i sits i item heights from the centre, and every row is shifted by the current
            // offset.
            float y = centerY + i * itemHeight + offset;
            canvas.drawText(text, getWidth() / 2f, y - textShift, i == 0 ? centerPaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel still consumes the touch but starts no scroll.
        if (getItemsCount() == 0) {
            return true;
        }
        // The detector returns true for an up that ended a fling, and scrollStep settles that
        // later. Any other release, or a cancel, settles here straight away.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by dy px, making a neighbour current whenever it comes nearer the middle.
     * Returns false when the end of a non-cyclic wheel stopped the movement.
     */
    private boolean doScroll(float dy) {
        int count = getItemsCount();
        boolean moved = true;
        // Example with itemHeight 60: offset 0 and dy 100 give 100, then 40 with the previous item
        // current, then -20 with the item before that.
        offset += dy;
        while (offset > itemHeight / 2f) {
            // At the first item of a non-cyclic wheel the pull is dropped and offset snaps to 0,
            // which also ends a fling there.
            if (!isCyclic && currentItem == 0) {
                offset = 0;
                moved = false;
                break;
            }
            offset -= itemHeight;
            // On a cyclic wheel, moving up from item 0 wraps to the last item; setCurrentItem
            // notifies the listeners at each step.
            setCurrentItem(currentItem == 0 ? count - 1 : currentItem - 1);
        }
        while (offset < -itemHeight / 2f) {
            if (!isCyclic && currentItem == count - 1) {
                offset = 0;
                moved = false;
                break;
            }
            offset += itemHeight;
            setCurrentItem(currentItem == count - 1 ? 0 : currentItem + 1);
        }
        invalidate();
        return moved;
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the Scroller to the current time and returns false once
            // the Scroller had already finished.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the distance since the last step is applied, because doScroll adds to offset.
            boolean moved = doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // Steps go on while the Scroller runs and the wheel was not stopped at an end.
            if (more && moved && !scroller.isFinished()) {
                postDelayed(this, STEP_DELAY);
            } else if (isJustifying) {
                finishScrolling();
            } else {
                scroller.forceFinished(true);
                justify();
            }
        }
    };

    /**
     * Brings the item nearest the middle exactly into the middle band.
     */
    private void justify() {
        // Under 1 px counts as settled; finishScrolling zeroes the remainder.
        if (Math.abs(offset) < 1) {
            finishScrolling();
            return;
        }
        isJustifying = true;
        lastScrollerY = 0;
        // Scrolls by -offset over 200 ms: for example, offset 20 gives a move of -20, which brings
        // offset to 0.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        postDelayed(scrollStep, STEP_DELAY);
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        isJustifying = false;
        offset = 0;
        invalidate();
        // Finished listeners are told only when started listeners were, so every started notice
        // gets one finished notice.
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
