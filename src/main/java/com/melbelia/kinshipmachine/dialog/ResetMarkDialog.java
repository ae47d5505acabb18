/*
 * A bottom-anchored, full-width DialogFragment holding a single text field, focused with the soft
 * keyboard resizing the window. When the keyboard's Done action fires, it passes the typed text to
 * an onTextChange listener. setListener must be called before the user presses Done, since the
 * editor callback calls the listener directly.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;

public class ResetMarkDialog extends DialogFragment {




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style on the Holo light min-width dialog theme. It is set in onCreate so that
        // it applies before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    EditText tvReset;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_reset_mark, container, false);
        tvReset = v.findViewById(R.id.tv_reset);
        // Focusing the field makes the keyboard target it. SOFT_INPUT_ADJUST_RESIZE shrinks the
        // window so the field stays above the keyboard.
        tvReset.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getDialog().getWindow();
        if(window != null){
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Pinning to the bottom at MATCH_PARENT width makes the dialog sit like a sheet above
            // the keyboard.
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here rather than at inflation, and relies on tvReset having
        // been assigned in onCreateView.
        tvReset.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    change.onTextFinish(v.getText().toString());

                    handled = true;
                }
                // Returns true only for Done, which consumes that action. Any other action returns
                // false so the default editor handling still runs.
                return handled;
            }
        });
    }

    public void setListener(onTextChange change){
        this.change = change;
    }

    private onTextChange change;
    public interface onTextChange{
        void onTextFinish(String content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the fragment when its view is torn down, so the dialog does not outlive its
        // content.
        dismiss();
    }

}
