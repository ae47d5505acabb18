/*
 * Builds a two-button AlertDialog whenever the fragment creates its dialog. Each button press is
 * forwarded, together with the dialog, to whichever onClick listener was set.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melbelia.kinshipmachine.R;

/**
 * Asks whether to delete, with confirm and cancel buttons reported to the click listener. Either
 * button closes it.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * May be unset, and both button handlers then skip the call. It lives only in this instance,
     * not in the arguments, so a fragment the system recreates has no listener until it is set
     * again.
     */
    private onClick clickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.whether_delete_or_not)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    if (clickListener != null) {
                        clickListener.onBtnPosClick(dialog);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (clickListener != null) {
                        clickListener.onBtnNagClick(dialog);
                    }
                })
                .create();
    }

    public void setClickListener(onClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * onBtnPosClick answers the confirm button and onBtnNagClick the cancel button.
     */
    public interface onClick {
        void onBtnPosClick(DialogInterface dialog);

        void onBtnNagClick(DialogInterface dialog);
    }
}
