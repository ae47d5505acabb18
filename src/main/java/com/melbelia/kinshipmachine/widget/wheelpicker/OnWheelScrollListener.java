package com.melbelia.kinshipmachine.widget.wheelpicker;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel view is scrolling.
 * The onScrollingFinished() method is called after the wheel view is scrolled.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling is started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling is finished.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
