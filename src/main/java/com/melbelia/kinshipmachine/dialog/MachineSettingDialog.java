/*
 * Shows a bottom dialog with one toggle button and a cancel button. setState records whether the
 * setting is currently open and labels the toggle with the opposite action: close when open, open
 * when closed. A tap on the toggle reports onClose or onOpen for the current state, then onFinish
 * with the new state. A tap on cancel reports onCancel, and both taps then dismiss the dialog. The
 * context must be a BaseActivity, since the constructor casts it.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;
import com.library.widget.BGButton;

public class MachineSettingDialog extends Dialog {
    @BindView(R.id.btn_top)
    BGButton mBtnTop;
    @BindView(R.id.btn_cancel)
    BGButton mBtnCancel;
    public OnMachineSettingListener mOnMachineSettingListener;
    private BaseActivity mActivity;
    /**
     * False until setState is called, so a toggle tap before that reports onOpen.
     */
    private boolean mIsOpen;
    @BindView(R.id.tv_des)
    TextView mTvDes;

    public MachineSettingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        mActivity = ((BaseActivity) context);
        setContentView(R.layout.dialog_machine_setting);
        ButterKnife.bind(this);
    }

    public void setState(boolean isOpen) {
        if (isOpen) {
            this.mIsOpen = true;
            mBtnTop.setText(mActivity.getResources().getString(R.string.close));
        } else {
            this.mIsOpen = false;
            mBtnTop.setText(mActivity.getResources().getString(R.string.open));
        }
    }

    public void setDes(String des) {
        mTvDes.setText(des);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Runs on each show. It pins the window to the bottom at full screen width, keeps the
            // layout's height, and makes the window background transparent so only the layout
            // draws.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_int_out_dialog_style);
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            window.setLayout(dm.widthPixels, window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick({R.id.btn_cancel, R.id.btn_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel dismisses the dialog whether or not a listener is set.
                if (mOnMachineSettingListener != null) {
                    mOnMachineSettingListener.onCancel();
                }
                break;
            case R.id.btn_top:
                if (mOnMachineSettingListener != null) {
                    if (mIsOpen) {
                        mOnMachineSettingListener.onClose();
                    } else {
                        mOnMachineSettingListener.onOpen();
                    }
                    // Reports the state after the change. If the dialog was set open, onClose runs
                    // and then onFinish(false).
                    mOnMachineSettingListener.onFinish(!mIsOpen);
                    break;
                }
                // Without a listener the dialog stays open
                return;
            default:
        }
        dismiss();
    }

    public void setOnMachineSettingListener(OnMachineSettingListener onMachineSettingListener) {
        this.mOnMachineSettingListener = onMachineSettingListener;
    }

    public interface OnMachineSettingListener {
        void onOpen();

        void onClose();

        void onCancel();

        void onFinish(boolean isOpen);
    }
}
