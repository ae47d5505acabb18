/*
 * At construction, replaces a plain colour background with a StateListDrawable of three rounded
 * shapes built from that colour. Any other background, such as a drawable or a selector, is left
 * as it is.
 */
package com.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose plain colour background (android:background="@color/...") becomes a rounded
 * shape with its own look when pressed (darker) and when disabled (grey).
 */
public class BGButton extends AppCompatButton {

    private static final int DISABLED_COLOR = 0xFFBDBDBD;

    public BGButton(Context context) {
        super(context);
        init();
    }

    public BGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BGButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first matching state, so disabled is listed first and
            // wins over pressed. The empty state, listed last, matches every other case.
            states.addState(new int[]{-android.R.attr.state_enabled}, shape(DISABLED_COLOR));
            states.addState(new int[]{android.R.attr.state_pressed}, shape(darker(color)));
            states.addState(new int[]{}, shape(color));
            setBackground(states);
        }
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // Four dp in pixels, e.g. 12 pixels at density 3.
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return shape;
    }

    private static int darker(int color) {
        // Each colour channel is scaled to four fifths with integer division and alpha is kept,
        // e.g. 0xFF3F51B5 becomes red 50, green 64, blue 144.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
