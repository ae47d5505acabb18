/*
 * One rounding conversion with scaledDensity.
 */
package com.melbelia.kinshipmachine.utils;

import android.content.Context;

/**
 * Converts sp to pixels with the screen's font scale.
 */
public class Sp2PxUtil {

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncation rounds: 15 sp at 2.75 gives 41.25 + 0.5, so 41.
        return (int) (spValue * fontScale + 0.5f);
    }
}
