/*
 * A bottom-anchored dialog wrapping a TimePicker. It keeps the last hour and minute chosen as an
 * "HH:mm" string and hands it to a Callback when OK is pressed. Touching outside closes the dialog
 * without calling the callback.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.widget.wheelpicker.TimePicker;

public class TimeDialog extends Dialog {
    @BindView(R.id.time_picker)
    TimePicker mTimePicker;
    /**
     * Only the picker's onChange updates this. If OK is pressed before the picker moves, the
     * callback receives "".
     */
    private String time = "";

    public TimeDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_time);
        ButterKnife.bind(this);

        mTimePicker.setOnChangeListener(new TimePicker.OnChangeListener() {
            @Override
            public void onChange(int hour, int minute) {
                // The %02d format zero-pads each part, so hour 7 and minute 5 become "07:05".
                time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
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
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The callback runs before the dialog closes. A null callback just closes the dialog.
     */
    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        if(callback != null){
            callback.callback(time);
        }
        dismiss();

    }

    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public interface  Callback{
        void callback(String time);
    }
}
