/*
 * Lets the user pick weekdays with seven checkboxes and reports the choice as an int array
 * whenever the dialog is dismissed. Each click writes the box's new state into mArray. The
 * overridden dismiss passes that array to OnWeekChooseListener, so every path that ends in dismiss
 * reports, including a touch outside the dialog.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;

public class WeekDialog extends Dialog {


    @BindView(R.id.cb_monday)
    CheckBox mCbMonday;
    @BindView(R.id.cb_tuesday)
    CheckBox mCbTuesday;
    @BindView(R.id.cb_wednesday)
    CheckBox mCbWednesday;
    @BindView(R.id.thursday)
    CheckBox mCbThursday;
    @BindView(R.id.cb_friday)
    CheckBox mCbFriday;
    @BindView(R.id.cb_saturday)
    CheckBox mCbSaturday;
    @BindView(R.id.cb_sunday)
    CheckBox mCbSunday;

    public OnWeekChooseListener mOnWeekChooseListener;

    /**
     * Eight slots so that weekday numbers 1 (Monday) to 7 (Sunday) index directly, and slot 0
     * stays 0. For example, Monday and Wednesday checked gives {0,1,0,3,0,0,0,0}.
     */
    private int[] mArray = {0,0,0,0,0,0,0,0};

    public WeekDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_week);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.thursday, R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cb_monday:
                setValue(mCbMonday, 1);
                break;
            case R.id.cb_tuesday:
                setValue(mCbTuesday, 2);
                break;
            case R.id.cb_wednesday:
                setValue(mCbWednesday, 3);
                break;
            case R.id.thursday:
                setValue(mCbThursday, 4);
                break;
            case R.id.cb_friday:
                setValue(mCbFriday, 5);
                break;
            case R.id.cb_saturday:
                setValue(mCbSaturday, 6);
                break;
            case R.id.cb_sunday:
                setValue(mCbSunday, 7);
                break;
        }
    }

    /**
     * Reads the checkbox after the click has toggled it. Slot value is set to value when checked
     * and to 0 when not.
     */
    private void setValue(CheckBox checkBox, int value) {
        if (checkBox.isChecked()) {
            mArray[value] = value;
        } else {
            mArray[value] = 0;
        }
    }

    /**
     * Stores the caller's array itself, so later clicks write into it, and it needs at least 8
     * slots. The checkboxes' checked states are not changed to match.
     */
    public void setArray(int[] array) {
        mArray = array;
    }

    @Override
    public void dismiss() {
        // The listener is called after the dialog has closed and receives the array as it stands.
        super.dismiss();
        if (mOnWeekChooseListener != null) {
            mOnWeekChooseListener.onWeekChoose(mArray);
        }
    }

    public void setOnWeekChooseListener(OnWeekChooseListener onWeekChooseListener) {
        mOnWeekChooseListener = onWeekChooseListener;
    }

    public interface OnWeekChooseListener {
        void onWeekChoose(int[] array);
    }
}
