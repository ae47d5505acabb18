/*
 * ButterKnife binding that looks up the address dialog's picker and button by id and assigns them
 * to its fields, then clears them again on unbind. The one-argument constructor searches the
 * window's decor view. A missing view or a wrong type makes findRequiredViewAsType throw, and the
 * message names the field.
 */
package com.melbelia.kinshipmachine.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.widget.wheelpicker.CityPickerLayout;
import com.library.widget.BGButton;

public class AddressDialog_ViewBinding implements Unbinder {
  private AddressDialog target;

  @UiThread
  public AddressDialog_ViewBinding(AddressDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressDialog_ViewBinding(AddressDialog target, View source) {
    this.target = target;

    target.bgRefush = Utils.findRequiredViewAsType(source, R.id.bg_Refush, "field 'bgRefush'", BGButton.class);
    target.cityPicker = Utils.findRequiredViewAsType(source, R.id.city_picker, "field 'cityPicker'", CityPickerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressDialog target = this.target;
    // A second unbind throws because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgRefush = null;
    target.cityPicker = null;
  }
}
