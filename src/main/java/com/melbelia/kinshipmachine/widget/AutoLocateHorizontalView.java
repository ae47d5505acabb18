/*
 * Every selection change goes through select, which is fed from three places: the pass posted
 * after layout (initPos or the kept selection), a tap through moveToPosition, and the snap view
 * when a scroll goes idle. select stores selectedPos, hands it to an IAutoLocateAdapter and tells
 * the listener. The side padding is recomputed from the first child's width on every layout.
 */
package com.melbelia.kinshipmachine.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal RecyclerView that keeps the selected item in its middle. Half the free width is
 * padding on each side, so the first and last items can be centred too. A scroll snaps the item
 * nearest the middle and selects it; tapping an item selects it and scrolls it to the middle.
 * An adapter implementing {@link IAutoLocateAdapter} is told the selected position.
 */
public class AutoLocateHorizontalView extends RecyclerView {
    /**
     * Position centred by the first posted pass when nothing has been selected yet.
     */
    private int initPos = 0;
    /**
     * NO_POSITION until select first accepts a position; after that onLayout prefers it over
     * initPos.
     */
    private int selectedPos = NO_POSITION;
    /**
     * Makes the first layout post its pass even when the padding already matches.
     */
    private boolean isFirstLayout = true;
    private OnSelectedPositionChangedListener mListener;
    private LinearSnapHelper mSnapHelper = new LinearSnapHelper();

    public AutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public AutoLocateHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLocateHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets items draw inside the side padding, so neighbours stay visible beside the centred
        // item instead of being clipped.
        setClipToPadding(false);
        // The snap helper settles each fling on the view nearest the centre, which
        // onScrollStateChanged then selects.
        mSnapHelper.attachToRecyclerView(this);
    }

    /**
     * The position selected and centred after the first layout.
     */
    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        // Example: width 1080 and item width 200 give 440 on each side, so an item of that width
        // can sit in the middle; only the first child's width is used.
        final int pad = (getWidth() - getChildAt(0).getWidth()) / 2;
        if (pad != getPaddingLeft() || isFirstLayout) {
            // Padding changes need another layout pass, so they are posted.
            isFirstLayout = false;
            post(() -> {
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                // An earlier selection wins over initPos, so a re-layout after a size change keeps
                // the current item centred.
                int pos = selectedPos == NO_POSITION ? initPos : selectedPos;
                // Offset 0 puts the item's left edge at the left padding, which with this padding
                // centres it.
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
                // select ignores an out-of-range pos, so an initPos beyond the data selects
                // nothing.
                select(pos);
            });
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Replaces any click listener the adapter set on the item view; a view being removed gives
        // NO_POSITION, which moveToPosition ignores.
        child.setOnClickListener(v -> moveToPosition(getChildAdapterPosition(v)));
    }

    /**
     * Selects the item at pos and scrolls it to the middle.
     */
    public void moveToPosition(int pos) {
        if (pos == NO_POSITION || getLayoutManager() == null) {
            return;
        }
        // Selected before scrolling, so the listener hears at once; the later idle snap finds the
        // same position, which select skips.
        select(pos);
        View view = getLayoutManager().findViewByPosition(pos);
        if (view != null) {
            // Distance is item centre minus view centre: left 700 and width 200 in a 1080 view
            // give 700 + 100 − 540 = 260 pixels to the right.
            smoothScrollBy(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0);
        } else {
            // An item that is not laid out has no edges to measure, so this call only brings it
            // into view.
            scrollToPosition(pos);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Runs only when the scroll is idle, after the snap, so positions passed during a scroll
        // are not reported.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snap = mSnapHelper.findSnapView(getLayoutManager());
            if (snap != null) {
                select(getChildAdapterPosition(snap));
            }
        }
    }

    private void select(int pos) {
        Adapter adapter = getAdapter();
        // Rejects a missing adapter, out-of-range positions (including NO_POSITION) and repeats,
        // so the rebind and the listener fire once per real change.
        if (adapter == null || pos < 0 || pos >= adapter.getItemCount() || pos == selectedPos) {
            return;
        }
        selectedPos = pos;
        if (adapter instanceof IAutoLocateAdapter) {
            ((IAutoLocateAdapter) adapter).setSelectedPos(pos);
            // A full rebind, so both the old and the new selected item redraw.
            adapter.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.selectedPositionChanged(pos);
        }
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        mListener = listener;
    }

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    /**
     * Implemented by an adapter that draws the selected item differently.
     */
    public interface IAutoLocateAdapter {
        void setSelectedPos(int pos);
    }
}
