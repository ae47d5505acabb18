/*
 * Butter Knife binder that fills the SOS row holder's rank label, contact icon and number field
 * from the row view. Each view is required and must have the stated type. unbind nulls the holder
 * reference and all three fields, and throws if called again.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class SOSSettingAdapter$SOSSettingViewHolder_ViewBinding implements Unbinder {
  private SOSSettingAdapter.SOSSettingViewHolder target;

  @UiThread
  public SOSSettingAdapter$SOSSettingViewHolder_ViewBinding(SOSSettingAdapter.SOSSettingViewHolder target,
      View source) {
    this.target = target;

    target.mTvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'mTvRank'", TextView.class);
    target.mIvContact = Utils.findRequiredViewAsType(source, R.id.iv_contact, "field 'mIvContact'", ImageView.class);
    // Like the two lines above, this throws if R.id.ed_num is missing or is not an EditText, so a
    // layout change must keep all three ids.
    target.edNum = Utils.findRequiredViewAsType(source, R.id.ed_num, "field 'edNum'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SOSSettingAdapter.SOSSettingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw instead of silently succeeding.
    this.target = null;

    target.mTvRank = null;
    target.mIvContact = null;
    target.edNum = null;
  }
}
