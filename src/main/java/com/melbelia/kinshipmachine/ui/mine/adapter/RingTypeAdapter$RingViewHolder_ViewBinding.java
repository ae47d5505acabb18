/*
 * Butter Knife binder that assigns the ring-type row's RadioButton to the holder. unbind nulls the
 * holder and its field. Calling unbind a second time throws IllegalStateException.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class RingTypeAdapter$RingViewHolder_ViewBinding implements Unbinder {
  private RingTypeAdapter.RingViewHolder target;

  @UiThread
  public RingTypeAdapter$RingViewHolder_ViewBinding(RingTypeAdapter.RingViewHolder target,
      View source) {
    this.target = target;

    // Throws if R.id.rb_title is missing from the row, or if it is not a RadioButton.
    target.rbTitle = Utils.findRequiredViewAsType(source, R.id.rb_title, "field 'rbTitle'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RingTypeAdapter.RingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbTitle = null;
  }
}
