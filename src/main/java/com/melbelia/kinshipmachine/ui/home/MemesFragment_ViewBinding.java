/*
 * Connects MemesFragment's rvMemes field to the rv_memes view found in the given root view, and
 * unbind sets both the field and the stored fragment back to null. Because the fragment reference
 * is cleared, unbind can succeed only once.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

public class MemesFragment_ViewBinding implements Unbinder {
  private MemesFragment target;

  @UiThread
  public MemesFragment_ViewBinding(MemesFragment target, View source) {
    this.target = target;

    target.rvMemes = Utils.findRequiredViewAsType(source, R.id.rv_memes, "field 'rvMemes'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemesFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMemes = null;
  }
}
