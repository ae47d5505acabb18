/*
 * A Dialog that binds both button clicks through ButterKnife and splits them by view id: cancel
 * closes the dialog, confirm only calls the listener.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;

/**
 * Asks whether to unbind the machine. Cancel closes it; confirm only reports onUnBind, and the
 * caller closes the dialog once the unbinding has succeeded.
 */
public class UnBindDialogFragment extends Dialog {
    private OnUnBindListener mListener;

    public UnBindDialogFragment(@NonNull Context context) {
        super(context, R.style.Dialog);
        // Touching outside does not close it, unlike the other dialogs here.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_unbind);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // With no listener set, confirm has no effect and the dialog stays shown.
            case R.id.tv_confirm:
                if (mListener != null) {
                    mListener.onUnBind();
                }
                break;
        }
    }

    public void setListernr(OnUnBindListener listener) {
        mListener = listener;
    }

    public interface OnUnBindListener {
        void onUnBind();
    }
}
