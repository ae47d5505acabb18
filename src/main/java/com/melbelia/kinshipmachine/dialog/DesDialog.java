/*
 * Dialog that shows one block of text, set through setDes after construction; touching outside
 * closes it.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;

public class DesDialog extends Dialog {
    @BindView(R.id.tv_des)
    TextView mTvDes;

    public DesDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_des);
        // Binding must follow setContentView, because the text view is found in that layout.
        ButterKnife.bind(this);
    }

    public void setDes(String des) {
        mTvDes.setText(des);
    }
}
