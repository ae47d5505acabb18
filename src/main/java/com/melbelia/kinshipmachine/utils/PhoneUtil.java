/*
 * Stores only the context passed to its constructor and declares no other members.
 */
package com.melbelia.kinshipmachine.utils;

import android.content.Context;

/**
 * Phone helper of the SMS screen; it holds the screen's context.
 */
public class PhoneUtil {

    private Context context;

    public PhoneUtil(Context context) {
        this.context = context;
    }
}
