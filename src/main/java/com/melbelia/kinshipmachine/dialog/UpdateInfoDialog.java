/*
 * A bottom-anchored dialog with up to three option buttons and a cancel label, reporting through
 * OnUpdateInfoListener. Every click closes the dialog after any callback. The two-text
 * setButtonText hides the end button. The three-text version sets that button's text without
 * changing its visibility, so setEndVisible(true) decides whether it shows.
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

public class UpdateInfoDialog extends Dialog {


    @BindView(R.id.btn_top)
    BGButton mBtnTop;
    @BindView(R.id.btn_middle)
    BGButton mBtnMiddle;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;

    public OnUpdateInfoListener mOnUpdateInfoListener;
    @BindView(R.id.btn_end)
    BGButton btnEnd;


    public UpdateInfoDialog(@NonNull Context context) {
        // Uses the default dialog theme, not R.style.Dialog, and a touch outside closes it.
        super(context);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_update_info);
        ButterKnife.bind(this);
    }

    /**
     * Only true changes anything. false leaves the visibility as it was, and a null argument
     * throws when it is unboxed.
     */
    public void setEndVisible(Boolean value) {
        if (value) {
            btnEnd.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(String topText, String middleText) {
        mBtnTop.setText(topText);
        mBtnMiddle.setText(middleText);
        // Hides the third button, so a dialog set up this way shows only two choices.
        btnEnd.setVisibility(View.GONE);
    }

    public void setButtonText(String topText, String middleText, String endText) {
        mBtnTop.setText(topText);
        mBtnMiddle.setText(middleText);
        // Sets the end button's label only. Call setEndVisible(true) if the button may be hidden.
        btnEnd.setText(endText);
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


    @OnClick({R.id.btn_top, R.id.btn_middle, R.id.tv_cancel, R.id.btn_end})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_top:
                if (mOnUpdateInfoListener != null) {
                    mOnUpdateInfoListener.onTop();
                }
                break;
            case R.id.btn_middle:
                if (mOnUpdateInfoListener != null) {
                    mOnUpdateInfoListener.onMiddle();
                }
                break;
            case R.id.btn_end:
                if (mOnUpdateInfoListener != null) {
                    mOnUpdateInfoListener.onEnd();
                }
                break;
            case R.id.tv_cancel:
                // Cancel has no callback and only reaches the dismiss below.
                break;
        }
        dismiss();
    }

    public void setOnUpdateInfoListener(OnUpdateInfoListener onUpdateInfoListener) {
        mOnUpdateInfoListener = onUpdateInfoListener;
    }

    /**
     * 回调接口
     */
    public interface OnUpdateInfoListener {
        /**
         * 上方按钮按下
         */
        void onTop();

        /**
         * 点击中间按钮
         */
        void onMiddle();

        /**
         * 点击结束按钮
         */
        void onEnd();
    }

}
