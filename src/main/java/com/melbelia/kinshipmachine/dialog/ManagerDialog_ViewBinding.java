/*
 * Connects a ManagerDialog's tv_confirm view to its onViewClicked() method through a debounced
 * click listener. unbind removes that listener and drops both references.
 */
package com.melbelia.kinshipmachine.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class ManagerDialog_ViewBinding implements Unbinder {
  private ManagerDialog target;

  private View tvConfirm;

  @UiThread
  public ManagerDialog_ViewBinding(ManagerDialog target) {
    // Searches the dialog's decor view, so the dialog's window must already exist.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagerDialog_ViewBinding(final ManagerDialog target, View source) {
    this.target = target;

    View view;
    // Throws when the layout has no tv_confirm view, naming onViewClicked in the message.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    tvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvConfirm.setOnClickListener(null);
    tvConfirm = null;
  }
}
