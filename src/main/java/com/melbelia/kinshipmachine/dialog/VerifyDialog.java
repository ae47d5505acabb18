/*
 * Shows the dialog_verify layout in a dialog that a touch outside cannot close, with no behaviour
 * beyond display.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;

public class VerifyDialog extends Dialog {


    public VerifyDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_verify);
        ButterKnife.bind(this);
    }

}
