/*
 * Result dialog that shows an icon and a text for a modify attempt. setState(0) shows the failure
 * icon and text, setState(1) shows the success ones, and any other value leaves the views
 * unchanged. Touching outside does not close it.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;

public class ConfirmDialog extends Dialog {
    @BindView(R.id.iv)
    ImageView mIv;
    @BindView(R.id.tv)
    TextView mTv;

    private Context mContext;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.Dialog_WhitOut_BDim);
        setCanceledOnTouchOutside(false);
        // Kept so that setState can read string resources.
        mContext = context;

        setContentView(R.layout.dialog_confirm);
        ButterKnife.bind(this);
    }

    public void setState(int type) {
        if (type == 0) {
            mIv.setImageResource(R.mipmap.login_input_icon_no);
            mTv.setText(mContext.getResources().getString(R.string.modify_failure));
        } else if (type == 1) {
            mIv.setImageResource(R.mipmap.login_input_icon_ok);
            mTv.setText(mContext.getResources().getString(R.string.modify_success));
        }
    }
}
