/*
 * Changes only measuring: the height spec is replaced, the width spec passed through.
 */
package com.melbelia.kinshipmachine.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * SwipeMenuListView as tall as all its rows, for use inside a ScrollView; it never scrolls on its
 * own.
 */
public class NoRollSwipeMenuListView extends SwipeMenuListView {

    public NoRollSwipeMenuListView(Context context) {
        super(context);
    }

    public NoRollSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30-bit size field;
        // with AT_MOST the list measures every row and takes their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
