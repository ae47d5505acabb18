/*
 * Turns vertical drags on one wrapped child into a pull-to-refresh gesture. onInterceptTouchEvent
 * watches each gesture and claims it once a move passes the touch slop toward an edge the child
 * can no longer scroll past. onTouchEvent then drags the child by half the finger's travel and
 * shows the matching spinner. On release, hold() pins the child one spinner size from that edge
 * and calls the listener if the drag reached that size; otherwise reset() snaps it back. Both
 * touch methods share downY and mode, and the spinners exist only after onFinishInflate has run.
 */
package com.library.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. Pulling it down at its top (or up at its bottom, when the direction
 * is BOTH) further than a threshold and letting go starts a refresh: a spinner shows and the
 * listener is told; setRefreshing(false) ends it.
 */
public class RefreshLayout extends FrameLayout {

    /**
     * Called once per released pull that passed the threshold; the layout stays refreshing until
     * setRefreshing(false).
     */
    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /**
     * Values for mode; NONE means no pull has been claimed in the current gesture yet.
     */
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener listener;
    private RefreshLayoutDirection direction = RefreshLayoutDirection.BOTH;
    /**
     * While true, both touch methods step aside, so no new pull can start and the child scrolls
     * normally.
     */
    private boolean refreshing;
    private View content;
    private ProgressBar header;
    private ProgressBar footer;
    /**
     * Minimum travel in pixels before a move counts as a pull, so taps and small jitters still
     * reach the child.
     */
    private final int touchSlop;
    /**
     * Size of a spinner; the content stays moved by it while refreshing.
     */
    private final int indicatorSize;
    private float downY;
    private int mode = NONE;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 40dp in pixels: at density 2.0 this is 80, so a pull must move the finger at least
        // 160px, since the child follows half the travel.
        indicatorSize = (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the spinners are added, because they become children 1 and 2; content stays
        // null when no child was inflated.
        content = getChildAt(0);
        header = indicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = indicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(indicatorSize, indicatorSize, gravity));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(RefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true shows the top spinner (without telling the listener); false ends any refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            hold(PULL_DOWN);
        } else {
            // Cleared here because reset() only moves views and never touches this flag.
            this.refreshing = false;
            reset();
        }
    }

    private void hold(int pull) {
        refreshing = true;
        if (content != null) {
            // Moves the content away from the active edge by exactly one spinner size, so the
            // spinner at that edge sits in the freed gap.
            content.setTranslationY(pull == PULL_DOWN ? indicatorSize : -indicatorSize);
        }
        header.setVisibility(pull == PULL_DOWN ? VISIBLE : GONE);
        footer.setVisibility(pull == PULL_UP ? VISIBLE : GONE);
    }

    private void reset() {
        if (content != null) {
            content.setTranslationY(0);
        }
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /**
     * Which pull a move of dy starts, given where the content can still scroll.
     */
    private int pullFor(float dy) {
        // canScrollVertically(-1) false means the content is at its top; with slop 24, a dy of 30
        // starts PULL_DOWN and a dy of 20 stays NONE.
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            return PULL_DOWN;
        }
        // With direction TOP an upward drag always stays NONE.
        if (dy < -touchSlop && direction == RefreshLayoutDirection.BOTH && !content.canScrollVertically(1)) {
            return PULL_UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because a child may consume the down, and then onTouchEvent never
                // sees it.
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                mode = pullFor(ev.getY() - downY);
                // Returning true takes the rest of the gesture from the child, which gets
                // ACTION_CANCEL; later events reach onTouchEvent with mode already set.
                return mode != NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || content == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow the gesture from here.
                downY = ev.getY();
                mode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Mode is decided only on moves past the slop and then kept for the rest of the
                // gesture.
                if (mode == NONE) {
                    mode = pullFor(dy);
                }
                if (mode == PULL_DOWN) {
                    // Clamped at zero, so dragging back past the start leaves the content at rest;
                    // dy 200 gives a translation of 100.
                    content.setTranslationY(Math.max(0, dy / 2));
                    header.setVisibility(VISIBLE);
                } else if (mode == PULL_UP) {
                    content.setTranslationY(Math.min(0, dy / 2));
                    footer.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = content.getTranslationY();
                int pull = mode;
                mode = NONE;
                // A cancel always snaps back. With indicatorSize 80, a pull-down released at
                // offset 90 refreshes, and one released at 70 resets.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull == PULL_DOWN && offset >= indicatorSize) {
                    hold(PULL_DOWN);
                    if (listener != null) {
                        listener.onPullDownToRefresh();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull == PULL_UP && -offset >= indicatorSize) {
                    hold(PULL_UP);
                    if (listener != null) {
                        listener.onPullUpToRefresh();
                    }
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }
}
