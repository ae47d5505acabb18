/*
 * Assigns, and later clears, the thirteen view fields declared on ConversationAdapter itself,
 * using the same ids and classes as the row holder's binding. The constructor resolves each view
 * by id under the given source view, so that source must contain every one of them. unbind nulls
 * the fields and the target, and a second unbind throws IllegalStateException.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;

import pl.droidsonroids.gif.GifImageView;

public class ConversationAdapter_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null here is the already-unbound state.
   */
  private ConversationAdapter target;

  @UiThread
  public ConversationAdapter_ViewBinding(ConversationAdapter target, View source) {
    this.target = target;

    // A missing id, or a view of another class, makes findRequiredViewAsType throw
    // IllegalStateException naming the quoted field. Binding therefore stops at the first mismatch
    // instead of leaving some fields null.
    target.ivReceiveAvatar = Utils.findRequiredViewAsType(source, R.id.iv_receive_avatar, "field 'ivReceiveAvatar'", ImageView.class);
    target.receiveTheme = Utils.findRequiredViewAsType(source, R.id.receive_theme, "field 'receiveTheme'", GifImageView.class);
    target.receiveBtn = Utils.findRequiredViewAsType(source, R.id.receive_btn, "field 'receiveBtn'", TextView.class);
    target.voiceLeft = Utils.findRequiredViewAsType(source, R.id.voice_left, "field 'voiceLeft'", ImageView.class);
    target.receiveLl = Utils.findRequiredViewAsType(source, R.id.receive_ll, "field 'receiveLl'", RelativeLayout.class);
    target.receiveLy = Utils.findRequiredViewAsType(source, R.id.receive_ly, "field 'receiveLy'", LinearLayout.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", TextView.class);
    target.voiceRight = Utils.findRequiredViewAsType(source, R.id.voice_right, "field 'voiceRight'", ImageView.class);
    target.sendLl = Utils.findRequiredViewAsType(source, R.id.send_ll, "field 'sendLl'", RelativeLayout.class);
    target.sendTheme = Utils.findRequiredViewAsType(source, R.id.send_theme, "field 'sendTheme'", GifImageView.class);
    target.ivSendAvatar = Utils.findRequiredViewAsType(source, R.id.iv_send_avatar, "field 'ivSendAvatar'", ImageView.class);
    target.sendLy = Utils.findRequiredViewAsType(source, R.id.send_ly, "field 'sendLy'", LinearLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means any later unbind fails the check above.
    this.target = null;

    target.ivReceiveAvatar = null;
    target.receiveTheme = null;
    target.receiveBtn = null;
    target.voiceLeft = null;
    target.receiveLl = null;
    target.receiveLy = null;
    target.btnSend = null;
    target.voiceRight = null;
    target.sendLl = null;
    target.sendTheme = null;
    target.ivSendAvatar = null;
    target.sendLy = null;
    target.tvTime = null;
  }
}
