/*
 * A bottom-anchored dialog with description text, two action buttons and an optional cancel label.
 * The buttons report through OnSosListener. The caller fills the texts with setButtonText and
 * chooses whether cancel shows with setCancelButton, after construction, because the views are
 * bound in the constructor. Every click, including cancel, closes the dialog after any callback
 * has run.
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
import com.library.widget.BGButton;

public class SosSettingDialog extends Dialog {
    @BindView(R.id.btn_top)
    BGButton mBtnTop;
    @BindView(R.id.btn_bottom)
    BGButton mBtnBottom;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_des)
    TextView mTvDes;

    public OnSosListener mOnSosListener;


    /**
     * Touches outside the dialog do not close it, so the user must pick a button.
     */
    public SosSettingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_sos_setting);
        ButterKnife.bind(this);
    }

    /**
     * middleText labels mBtnBottom, and tapping that button calls onMiddle.
     */
    public void setButtonText(String des,String topText, String middleText) {
        mTvDes.setText(des);
        mBtnTop.setText(topText);
        mBtnBottom.setText(middleText);
    }

    /**
     * GONE removes the cancel label from the layout entirely, so it leaves no gap.
     */
    public void setCancelButton(boolean isSet) {
        if (isSet) {
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Applies the bottom slide animation style, then stretches the window to the full
            // screen width with a transparent background.
            window.setWindowAnimations(R.style.bottom_int_out_dialog_style);
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            window.setLayout(dm.widthPixels, window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }


    @OnClick({R.id.btn_top, R.id.btn_bottom, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // tv_cancel has no case of its own and falls through to the dismiss below.
        switch (view.getId()) {
            case R.id.btn_top:
                if (mOnSosListener != null) {
                    mOnSosListener.onTop();
                }
                break;
            case R.id.btn_bottom:
                if (mOnSosListener != null) {
                    mOnSosListener.onMiddle();
                }
                break;

        }
        // Sits outside the switch, so any bound view closes the dialog, and does so after its
        // listener call.
        dismiss();
    }

    public void setOnSosListener(OnSosListener onSosListener) {
        mOnSosListener = onSosListener;
    }

    /**
     * 回调接口
     */
    public interface OnSosListener {
        /**
         * 上方按钮按下
         */
        void onTop();

        /**
         * 点击中间按钮
         */
        void onMiddle();

    }

}
