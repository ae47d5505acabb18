/*
 * Fills the six view fields of a step-ranking row holder from its layout and clears them again.
 * The constructor finds each view by id under the source view and casts it. The row layout must
 * contain all six views with matching classes, or an IllegalStateException names the failing
 * field. unbind nulls the target first and then the fields, so a second unbind throws.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;
import com.library.widget.CircleImageView;

public class StepAdapter$StepViewHolder_ViewBinding implements Unbinder {
  private StepAdapter.StepViewHolder target;

  @UiThread
  public StepAdapter$StepViewHolder_ViewBinding(StepAdapter.StepViewHolder target, View source) {
    this.target = target;

    target.mIvRankTop = Utils.findRequiredViewAsType(source, R.id.iv_rank_top, "field 'mIvRankTop'", ImageView.class);
    target.mTvRankTop = Utils.findRequiredViewAsType(source, R.id.tv_rank_top, "field 'mTvRankTop'", TextView.class);
    target.mTvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'mTvRank'", TextView.class);
    // The avatar must be a CircleImageView in the layout, not a plain ImageView, or the class
    // check fails.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvStepNumber = Utils.findRequiredViewAsType(source, R.id.tv_step_number, "field 'mTvStepNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepAdapter.StepViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvRankTop = null;
    target.mTvRankTop = null;
    target.mTvRank = null;
    target.mIvAvatar = null;
    target.mTvName = null;
    target.mTvStepNumber = null;
  }
}
