/*
 * Read by RefreshLayout.pullFor; BOTH is the layout's default.
 */
package com.library.widget.refreshlayout;

/**
 * Which pulls a RefreshLayout answers: TOP only pull-down, BOTH pull-down and pull-up.
 */
public enum RefreshLayoutDirection {
    TOP,
    BOTH
}
