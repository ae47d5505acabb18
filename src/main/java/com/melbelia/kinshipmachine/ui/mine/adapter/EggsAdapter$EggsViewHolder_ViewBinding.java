/*
 * Butter Knife binder that fills the row holder's GifImageView from the inflated row. Its unbind
 * clears the field and the target, and a second unbind throws.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

import pl.droidsonroids.gif.GifImageView;

public class EggsAdapter$EggsViewHolder_ViewBinding implements Unbinder {
  private EggsAdapter.EggsViewHolder target;

  @UiThread
  public EggsAdapter$EggsViewHolder_ViewBinding(EggsAdapter.EggsViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout has no iv_eggs view, or if that view is not a GifImageView.
    target.mIvEggs = Utils.findRequiredViewAsType(source, R.id.iv_eggs, "field 'mIvEggs'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EggsAdapter.EggsViewHolder target = this.target;
    // The target is nulled before the field, so any later unbind call fails fast instead of
    // touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvEggs = null;
  }
}
