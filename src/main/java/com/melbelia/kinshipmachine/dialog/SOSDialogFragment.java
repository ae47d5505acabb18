/*
 * A DialogFragment that inflates its own layout, fills the title from its arguments and wires the
 * two buttons directly, with no ButterKnife.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;

/**
 * Confirmation with the title given in the "title" argument. Confirm reports onSelect and leaves
 * closing to the caller; cancel closes it.
 */
public class SOSDialogFragment extends DialogFragment {
    /**
     * Held only in this instance, so a fragment the system recreates has no listener until it is
     * set again.
     */
    private onTelSelect select;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, for the no-title style and the
        // min-width theme to apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_sos, container, false);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        // Without arguments the title keeps the layout's own text; a missing "title" key gives
        // null text.
        if (getArguments() != null) {
            tvTitle.setText(getArguments().getString("title"));
        }
        v.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        // With no listener set, confirm does nothing at all.
        v.findViewById(R.id.tv_confirm).setOnClickListener(view -> {
            if (select != null) {
                select.onSelect();
            }
        });
        return v;
    }

    public void setOnSelecteListener(onTelSelect select) {
        this.select = select;
    }

    public interface onTelSelect {
        void onSelect();
    }
}
