/*
 * Points MemesAdapter.ivGif at the GifImageView with id iv_gif under the given view, throwing
 * IllegalStateException if that view is missing or of another class. unbind clears the field and
 * the target, and throws if called twice.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

import pl.droidsonroids.gif.GifImageView;

public class MemesAdapter_ViewBinding implements Unbinder {
  private MemesAdapter target;

  @UiThread
  public MemesAdapter_ViewBinding(MemesAdapter target, View source) {
    this.target = target;

    target.ivGif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'ivGif'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemesAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGif = null;
  }
}
