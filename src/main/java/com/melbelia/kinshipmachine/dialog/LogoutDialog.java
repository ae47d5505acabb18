/*
 * Shows a fixed two-button layout as a Dialog. ButterKnife binds the description view and sends
 * both button clicks to one handler, which calls the listener only for confirm and closes the
 * dialog either way.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;

/**
 * Confirmation dialog: it asks about logging out unless setDesText gives another question (a
 * phone number to call, for example). Confirm reports onLogout, both buttons close it.
 */
public class LogoutDialog extends Dialog {
    @BindView(R.id.tv_des)
    TextView mTvDes;

    private OnLogoutListener mOnLogoutListener;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // Touching outside also closes it, without calling the listener.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_logout);
        ButterKnife.bind(this);
    }

    /**
     * Relies on the binding done in the constructor, and replaces the question the layout shows by
     * default.
     */
    public void setDesText(String des) {
        mTvDes.setText(des);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        // The listener runs before dismiss; cancel, or confirm with no listener set, only closes
        // the dialog.
        if (view.getId() == R.id.tv_confirm && mOnLogoutListener != null) {
            mOnLogoutListener.onLogout();
        }
        dismiss();
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
    }

    public interface OnLogoutListener {
        void onLogout();
    }
}
