/*
 * Builds a bottom popup for an activity that switches between typing a message and recording
 * voice, and reports the user's actions through an EggSelectClicked callback. The constructor
 * inflates and wires the views once. showWindow dims the activity window to half alpha and shows
 * the popup above the navigation bar, and every dismissal restores full alpha. A state flag
 * chooses text mode (0) or voice mode (1), and isShowSoft records whether the keyboard came up
 * from tapping the field, so leaving text mode hides the keyboard only in that case. The callback
 * must be set before any press or send, since the listeners call it without a null check.
 */
package com.melbelia.kinshipmachine.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melbelia.kinshipmachine.R;
import com.library.utils.LogUtil;

public class EggSelectDialogFragment {
    private Context context;
    private EggSelectClicked clicked;
    InputMethodManager imm;
    private PopupWindow popupWindow;
    private Window window;
    ImageView ivVoice;
    EditText tvSend;
    Button btnSend;
    Button btnVoice;
    /**
     * Set when the text field is tapped and cleared when switching modes. toggleSoftInput flips
     * the keyboard, so it is called only while this is true, which keeps a hidden keyboard from
     * being shown.
     */
    private boolean isShowSoft = false;
    /**
     * 0 is text mode, with the field and send button shown. 1 is voice mode, with the
     * hold-to-record button shown.
     */
    private int state = 0;

    public EggSelectDialogFragment(Activity context) {
        this.context = context;
        this.window = context.getWindow();
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_egg, null);
        // Spans the full width and sizes its height to the layout.
        popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.color.white);
        Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
        popupWindow.setBackgroundDrawable(drawable);
        // Taps outside close the popup, which runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        // Focusable, so that the text field can take typing from the keyboard.
        popupWindow.setFocusable(true);
        tvSend = v.findViewById(R.id.tv_send);
        ivVoice = v.findViewById(R.id.iv_voice);
        btnSend = v.findViewById(R.id.btn_send);
        btnVoice = v.findViewById(R.id.btn_voice);
        state = 0;
        tvSend.requestFocus();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Routes every dismissal, including outside taps and Back, through dismiss() so the
        // activity window's alpha goes back to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowSoft = true;
            }
        });
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the modes: text mode hides the voice button, and voice
                // mode hides the field and the send button.
                if (state == 0) {
                    btnSend.setVisibility(View.GONE);
                    ivVoice.setImageResource(R.mipmap.d_ic_31);
                    tvSend.setVisibility(View.GONE);
                    btnVoice.setVisibility(View.VISIBLE);
                    state = 1;
                    if (imm != null && isShowSoft) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        isShowSoft = !isShowSoft;
                    }
                } else {
                    btnSend.setVisibility(View.VISIBLE);
                    ivVoice.setImageResource(R.mipmap.d8_yuyin);
                    tvSend.setVisibility(View.VISIBLE);
                    btnVoice.setVisibility(View.GONE);
                    state = 0;
                    // The keyboard was hidden on the way to voice, and the field is not tapped yet.
                    isShowSoft = false;

                }
            }
        });
        // Returns true for every event so the button keeps receiving the whole gesture. y is
        // relative to the button top, so a release after dragging above it (y < 0) cancels, as
        // does a gesture the system cancels, and any other release sends.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clicked.voiceStart();
                        btnVoice.setAlpha(0.5f);
                        btnVoice.setText(R.string.slide_cancel_recording);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the latest finger position. Only moves update it, so a press
                        // released without moving keeps the 0 left by the previous release and
                        // counts as a send.
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (y < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            clicked.voiceCancel();
                            y = 0;
                            btnVoice.setAlpha(1f);
                            btnVoice.setText(R.string.long_press_to_record);
                        } else {
                            clicked.voiceClick();
                            y = 0;
                            LogUtil.e("222", "手指原地移开");
                            btnVoice.setAlpha(1f);
                            btnVoice.setText(R.string.long_press_to_record);
                        }
                        break;
                }
                return true;
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field's current text as it is, which may be empty. The field is not
                // cleared here.
                clicked.sendClick(tvSend.getText().toString());

            }
        });
    }

    /**
     * Vertical touch position relative to the voice button, shared between the separate touch
     * events of one gesture.
     */
    float y;

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showWindow(View view) {
        setWindowAlpha();
        // Looks up the system navigation bar height so the popup sits just above the bar. For a
        // 126 px bar, the popup's bottom edge is 126 px above the screen bottom. If the system has
        // no such resource, the id is 0 and the size lookup throws.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationHeight = context.getResources().getDimensionPixelSize(resourceId);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationHeight);
    }

    /**
     * Both callers and the dismiss listener come here. Restoring alpha after closing undoes the
     * dimming from showWindow.
     */
    public void dismiss() {
        popupWindow.dismiss();
        setBackgroundAlpha(window, 1f);
    }

    /**
     * Changes the alpha of the whole activity window. A value of 0.5 makes everything behind the
     * popup half transparent, and 1 restores it.
     */
    private void setBackgroundAlpha(Window window, float alpha) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void setWindowAlpha() {
        setBackgroundAlpha(window, 0.5f);
    }

    public void setOnEggClickListener(EggSelectClicked clicked) {
        this.clicked = clicked;
    }

    /**
     * voiceStart fires when the voice button is pressed. voiceCancel fires on a release above the
     * button or on a cancelled gesture, and voiceClick on any other release. sendClick fires with
     * the field's text when the send button is tapped.
     */
    public interface EggSelectClicked {
        void voiceStart();

        void voiceCancel();

        void voiceClick();

        void sendClick(String text);
    }

}
