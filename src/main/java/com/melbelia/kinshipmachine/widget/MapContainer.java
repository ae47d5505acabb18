/*
 * Changes only touch dispatch, and only once setScrollView has been called; until then events
 * reach the map unchanged.
 */
package com.melbelia.kinshipmachine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Holds a map inside a ScrollView: while a finger is on the map, the ScrollView is told not to
 * intercept, so drags move the map instead of the page.
 */
public class MapContainer extends RelativeLayout {
    private ScrollView scrollView;

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getActionMasked();
            // Requested for every event except UP and CANCEL, which hand intercepting back to the
            // ScrollView when the finger lifts; this runs before the children get the event.
            scrollView.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
