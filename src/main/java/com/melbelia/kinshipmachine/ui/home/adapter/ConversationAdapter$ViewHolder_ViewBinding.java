/*
 * Fills the view fields of a conversation row holder from its inflated layout, and later clears
 * them. The constructor looks up each of the thirteen views by id under the given root view and
 * stores it on the holder. unbind nulls the same thirteen fields and drops the target, so the
 * holder no longer points at those views. The constructor must run before any of the holder's view
 * fields is read, and unbind may run only once.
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

public class ConversationAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It is null after unbind, and that null is how a repeated unbind is
   * detected.
   */
  private ConversationAdapter.ViewHolder target;

  @UiThread
  public ConversationAdapter$ViewHolder_ViewBinding(ConversationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup casts the found view to the class given. If the id is missing, or the view has
    // another class, ButterKnife throws IllegalStateException and uses the quoted field
    // description in the message, so a layout mismatch fails here rather than leaving a null
    // field.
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
    ConversationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call fails the check above.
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
