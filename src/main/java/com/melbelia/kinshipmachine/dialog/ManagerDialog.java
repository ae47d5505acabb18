/*
 * Shows a static notice layout as a Dialog with a single button wired through ButterKnife.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;

/**
 * Notice that the manager holds every permission. The confirm button closes it.
 */
public class ManagerDialog extends Dialog {

    public ManagerDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // Touching outside closes it too; no listener exists to be told either way.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_manager);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_confirm)
    public void onViewClicked() {
        dismiss();
    }
}
