/*
 * ButterKnife binding for the description dialog. It finds the text view by id, either in the
 * window's decor view or in a given view, and assigns it to the dialog's field; unbind clears the
 * field.
 */
package com.melbelia.kinshipmachine.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class DesDialog_ViewBinding implements Unbinder {
  private DesDialog target;

  @UiThread
  public DesDialog_ViewBinding(DesDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DesDialog_ViewBinding(DesDialog target, View source) {
    this.target = target;

    target.mTvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'mTvDes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DesDialog target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDes = null;
  }
}
