/*
 * Shows a date wheel in a full-width dialog pinned to the bottom of the screen and reports the
 * chosen date through a Callback. The constructor builds the view and wires two listeners. Each
 * wheel change rewrites the two date fields, and the confirm button passes them to the callback
 * and then dismisses. onStart sizes and places the window each time the dialog starts. setCallback
 * has to be called before the user confirms, because with a null callback the picked date is
 * dropped.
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

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.widget.wheelpicker.MyDatePicker;
import com.library.activity.BaseActivity;
import com.library.utils.DateUtil;
import com.library.widget.BGButton;

public class WheelPickerDialog extends Dialog {

    private MyDatePicker datepicker;
    private Callback callback;
    private BGButton btnConfirm;
    private BaseActivity activity;
    private String mShowDate;
    private String mUploadDate;

    public WheelPickerDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_wheel_picker);
        btnConfirm = findViewById(R.id.bg_Refush);
        datepicker = findViewById(R.id.datepicker_layout);
        datepicker.setOnChangeListener(new MyDatePicker.OnChangeListener() {
            @Override
            public void onChange(int year, int month, int day) {
                // The parts are joined without zero padding, so 2021, 3, 5 is passed as "2021-3-5"
                // together with the "yyyy-MM-dd" pattern.
                mShowDate = DateUtil.parseToString(year + "-" + month + "-" + day, "yyyy-MM-dd");
                mUploadDate = DateUtil.parseToString(year + "-" + month + "-" + day, "yyyy-MM-dd");
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null until the picker reports a change, so confirming before any change
                // only dismisses.
                if (mShowDate != null) {
                    if (callback != null) {
                        callback.onReturnDate(mShowDate, mUploadDate);
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_int_out_dialog_style);
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is set to the full screen width in pixels, while height keeps whatever the window
        // attributes already hold.
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onReturnDate(String showDate, String uploadDate);
    }
}
