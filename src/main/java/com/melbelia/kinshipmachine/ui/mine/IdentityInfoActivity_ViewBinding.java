/*
 * Connects IdentityInfoActivity's fifteen view fields to views found under a root and routes
 * clicks on the back text, the save button and the contact icon to its onViewClicked. The
 * one-argument constructor uses the activity window's decor view as that root, so the activity's
 * views must already be in its window. Each lookup throws when the id is missing or the view has
 * another type. unbind clears the target's fields, detaches the three listeners and throws if it
 * is called a second time.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;
import com.library.widget.BGButton;

public class IdentityInfoActivity_ViewBinding implements Unbinder {
    private IdentityInfoActivity target;

    /**
     * These three fields keep the clickable views so unbind can remove their listeners after the
     * target's own fields are nulled.
     */
    private View view2131296782;
    private View view2131296329;
    private View view2131296487;

    @UiThread
    public IdentityInfoActivity_ViewBinding(IdentityInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IdentityInfoActivity_ViewBinding(final IdentityInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView followed by castView keeps the plain View, so a listener can be
        // attached to it and the view remembered for unbind.
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
        target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
        view2131296782 = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // released on the main thread, then forwards the click to onViewClicked; the same applies
        // to save and the contact icon below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onViewClicked'");
        target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", BGButton.class);
        view2131296329 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Fields without a click handler are looked up and cast in one step, since no view needs
        // to be kept for unbind.
        target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
        target.mEtAge = Utils.findRequiredViewAsType(source, R.id.et_age, "field 'mEtAge'", EditText.class);
        target.mEtHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'mEtHeight'", EditText.class);
        target.mEtWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'mEtWeight'", EditText.class);
        target.mEtBloodType = Utils.findRequiredViewAsType(source, R.id.et_blood_type, "field 'mEtBloodType'", EditText.class);
        target.mEtHealth = Utils.findRequiredViewAsType(source, R.id.et_health, "field 'mEtHealth'", EditText.class);
        target.mEtDrug = Utils.findRequiredViewAsType(source, R.id.et_drug, "field 'mEtDrug'", EditText.class);
        target.mEtIdentify = Utils.findRequiredViewAsType(source, R.id.et_identify, "field 'mEtIdentify'", EditText.class);
        target.mTvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'mTvContact'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_contact, "field 'mIvContact' and method 'onViewClicked'");
        target.mIvContact = Utils.castView(view, R.id.iv_contact, "field 'mIvContact'", ImageView.class);
        view2131296487 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mEtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEtAddress'", EditText.class);
        target.mEtCaseAddress = Utils.findRequiredViewAsType(source, R.id.et_case_address, "field 'mEtCaseAddress'", EditText.class);
        target.edContact = Utils.findRequiredViewAsType(source, R.id.ed_contact, "field 'edContact'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IdentityInfoActivity target = this.target;
        // target is nulled by the first unbind, so a repeat call throws instead of working on
        // cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvBack = null;
        target.mBtnSave = null;
        target.mEtName = null;
        target.mEtAge = null;
        target.mEtHeight = null;
        target.mEtWeight = null;
        target.mEtBloodType = null;
        target.mEtHealth = null;
        target.mEtDrug = null;
        target.mEtIdentify = null;
        target.mTvContact = null;
        target.mIvContact = null;
        target.mEtAddress = null;
        target.mEtCaseAddress = null;
        target.edContact = null;

        // Listeners are removed as well as references dropped, so a view that outlives the binding
        // no longer calls into the activity.
        view2131296782.setOnClickListener(null);
        view2131296782 = null;
        view2131296329.setOnClickListener(null);
        view2131296329 = null;
        view2131296487.setOnClickListener(null);
        view2131296487 = null;
    }
}
