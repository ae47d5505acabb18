/*
 * Connects GetBindingActivity's four view fields to views found under a given root and routes
 * clicks on the bind and buy images to its onViewClicked. Each lookup throws when the id is
 * missing or the view has another type. unbind nulls the target's fields, detaches both listeners
 * and may run only once.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class GetBindingActivity_ViewBinding implements Unbinder {
    private GetBindingActivity target;

    /**
     * Kept only so unbind can clear the listener set on the iv_bind view; the next field does the
     * same for iv_buy.
     */
    private View view2131296482;
    private View view2131296483;

    @UiThread
    public GetBindingActivity_ViewBinding(final GetBindingActivity target, View source) {
        this.target = target;

        View view;
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_bind, "field 'ivBind' and method 'onViewClicked'");
        target.ivBind = Utils.castView(view, R.id.iv_bind, "field 'ivBind'", ImageView.class);
        view2131296482 = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // released on the main thread, then forwards the click to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_buy, "field 'ivBuy' and method 'onViewClicked'");
        target.ivBuy = Utils.castView(view, R.id.iv_buy, "field 'ivBuy'", ImageView.class);
        view2131296483 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvCan = Utils.findRequiredViewAsType(source, R.id.tv_can, "field 'tvCan'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GetBindingActivity target = this.target;
        // target was nulled by the first unbind, so a repeat call throws instead of touching views
        // that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
        target.ivBind = null;
        target.ivBuy = null;
        target.tvCan = null;

        view2131296482.setOnClickListener(null);
        view2131296482 = null;
        view2131296483.setOnClickListener(null);
        view2131296483 = null;
    }
}
