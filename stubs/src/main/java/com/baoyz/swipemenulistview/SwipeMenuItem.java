// Stand-in replacement of the library com.baoyz.swipemenulistview (SwipeMenuListView): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in pixels, title, its colour and size (sp).
 */
public class SwipeMenuItem {

    Drawable background;
    int width;
    String title;
    int titleColor = Color.BLACK;
    int titleSize = 14;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
