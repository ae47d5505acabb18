/*
 * Full-width dialog anchored to the bottom that holds a city picker. Its button sends the chosen
 * province and city, joined by two tab characters, to a registered callback along with the area
 * id, and then closes the dialog. Views are bound by ButterKnife in the constructor, so the click
 * listener can only be attached after binding, once bgRefush is set.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.widget.wheelpicker.CityPickerLayout;
import com.library.activity.BaseActivity;
import com.library.widget.BGButton;

public class AddressDialog extends Dialog {

    @BindView(R.id.city_picker)
    CityPickerLayout cityPicker;
    @BindView(R.id.bg_Refush)
    BGButton bgRefush;

    private BaseActivity activity;

    private Callback callback;

    public AddressDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // The cast throws ClassCastException if the dialog is built from a context that is not a
        // BaseActivity.
        activity = (BaseActivity) context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_wheel_address);
        ButterKnife.bind(this);
        bgRefush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If province A and city B are chosen, the address is A, two tabs, then B; if
                // getAreaId returns null, StringBuffer appends the text null.
                String address = new StringBuffer().append(cityPicker.getProvince()).append("\t\t").append(cityPicker.getCity()).toString();
                String areaId = new StringBuffer().append(cityPicker.getAreaId()).toString();
                // With no callback set, the choice is discarded but the dialog still closes.
                if (callback != null) {
                    callback.onRetuanDate(address, areaId);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window win = this.getWindow();
        // Applied every time the dialog starts: bottom gravity, the slide animation style, full
        // display width with the current height kept, and a transparent window background.
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.bottom_int_out_dialog_style);
        DisplayMetrics dm = new DisplayMetrics();
        win.getWindowManager().getDefaultDisplay().getMetrics(dm);
        win.setLayout(dm.widthPixels, win.getAttributes().height);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public interface Callback{
        void onRetuanDate(String address,String areaId);
    }
}
