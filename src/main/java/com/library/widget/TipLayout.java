/*
 * Builds its three tip views in code during construction and switches between them with show,
 * which makes at most one of them visible and raises it above the content.
 */
package com.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;

/**
 * A frame that shows its own children (the content) or, over them, one of three tips: loading,
 * empty, net error. It starts in the loading state until one of the show methods is called.
 */
public class TipLayout extends FrameLayout {

    /**
     * Children of this frame, added in init before any children from the layout file.
     */
    private View loadingView;
    private View emptyView;
    private View netErrorView;

    public TipLayout(Context context) {
        super(context);
        init();
    }

    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LinearLayout loading = new LinearLayout(getContext());
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(getContext()));
        loading.addView(tipText(R.string.library_tip_loading));
        // All three tips must exist before show is called, because show walks through each of
        // them.
        loadingView = cover(loading);
        emptyView = cover(tipText(R.string.library_tip_empty));
        netErrorView = cover(tipText(R.string.library_tip_net_error));
        show(loadingView);
    }

    /**
     * Centred dark grey text taken from a string resource.
     */
    private TextView tipText(int textId) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        text.setText(textId);
        return text;
    }

    /**
     * A tip fills the frame with an opaque background and takes the touches, hiding the content.
     */
    private View cover(View tip) {
        tip.setBackgroundColor(Color.WHITE);
        tip.setClickable(true);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tip;
    }

    private void show(View tip) {
        for (View view : new View[]{loadingView, emptyView, netErrorView}) {
            // GONE rather than INVISIBLE, so a hidden tip takes neither space nor touches.
            view.setVisibility(view == tip ? VISIBLE : GONE);
        }
        if (tip != null) {
            // Content children from the layout file are added after the tips, so bringToFront is
            // what puts a tip above them. A null tip skips this step.
            tip.bringToFront();
        }
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        // null matches no tip, so all three are hidden and the content shows.
        show(null);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showNetError() {
        show(netErrorView);
    }
}
