// Stand-in replacement of the library com.baoyz.swipemenulistview (SwipeMenuListView): only the members the app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
