/*
 * Connects EggsFragment's grid field to the view with id grid_view inside the given root view, and
 * clears the field again on unbind. A second unbind throws IllegalStateException because target is
 * set to null the first time.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class EggsFragment_ViewBinding implements Unbinder {
  private EggsFragment target;

  @UiThread
  public EggsFragment_ViewBinding(EggsFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EggsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
  }
}
