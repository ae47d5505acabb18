// Stand-in replacement of the library com.baoyz.swipemenulistview (SwipeMenuListView): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one row reveals when swiped to the left, in the order they were added.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    /**
     * Context is ignored; the library keeps it for getContext.
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> items() {
        return mItems;
    }
}
