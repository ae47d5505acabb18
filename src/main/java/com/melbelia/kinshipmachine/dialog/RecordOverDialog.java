/*
 * Shows the result of a finished recording: a phone label, the length in seconds, a play icon, and
 * buttons to record again, cancel, play or save. The caller sets the phone, the length and the
 * listener after construction, because the views only exist once the constructor has bound them.
 * Tapping play asks the listener to start playback and runs a countdown that counts the label down
 * and swaps the icon. When the countdown finishes, it restores the full length, resets the icon
 * and releases the shared PlayAudioUtil player. Saving ends that countdown early before the dialog
 * closes.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.utils.PlayAudioUtil;

public class RecordOverDialog extends Dialog {


    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_save)
    TextView mTvSave;

    /**
     * Recording length in seconds, as given to setRecordTime. It sets the countdown length
     * (duration * 1000 ms) and the label restored when playback ends.
     */
    private long duration;
    private long temp;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.btn_record_again)
    Button mBtnRecordAgain;

    public OnRecordOverDialogListener mOnRecordOverDialogListener;

    /**
     * Touches outside the dialog do not close it, so the user must press a button.
     * ButterKnife.bind must come after setContentView because it looks the views up in the
     * inflated layout.
     */
    public RecordOverDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_record_over);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Keeps the height defined by the layout but stretches the window to the full screen
        // width. The transparent background lets the layout's own shape show.
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setPhone(String phone) {
        mTvPhone.setText(phone);
    }

    /**
     * For example, setRecordTime(12) shows "12s", and a later tap on play runs a 12000 ms
     * countdown.
     */
    public void setRecordTime(long time) {
        this.duration = time;
        mTvRecordTime.setText(time + "s");
    }

    public void setLoad(int res) {
        mIvPlay.setImageResource(res);
    }

    /**
     * The current playback countdown. It is null until play is first tapped with a listener set.
     */
    private MyCountDownTimer timer = null;

    @OnClick({R.id.btn_record_again, R.id.tv_cancel, R.id.iv_play, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_record_again:
                if (mOnRecordOverDialogListener != null) {
                    // The listener is told before the dialog closes, so it can start a new
                    // recording while the dialog is still showing.
                    mOnRecordOverDialogListener.onRecordAgain();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_play:
                if(mOnRecordOverDialogListener != null){
                    mOnRecordOverDialogListener.onPlay();
                    // The countdown starts only when a listener exists, in place of one still
                    // running. Ticking every 1000 ms updates the label once per second.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // With a duration of 5, this runs 5000 ms with a tick each second, showing
                    // "4s", "3s" and so on before onFinish.
                    timer = new MyCountDownTimer(duration * 1000, 1000);
                    timer.start();
                }

                break;
            case R.id.tv_save:
                if (mOnRecordOverDialogListener != null) {

                    mOnRecordOverDialogListener.onSave();
                }
                // Calling onFinish directly restores the label and icon and releases the player at
                // once, without waiting for the countdown to run out. The cancel that follows
                // stops any further ticks.
                if(timer != null){
                    timer.onFinish();
                    timer.cancel();
                }
                dismiss();
                break;
        }
    }

    public void setOnRecordOverDialogListener(OnRecordOverDialogListener onRecordOverDialogListener) {
        mOnRecordOverDialogListener = onRecordOverDialogListener;
    }

    public interface OnRecordOverDialogListener {
        void onSave();

        void onRecordAgain();

        void onPlay();

    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Each tick shows the playing icon and the remaining whole seconds. Integer division
            // floors, so 4300 ms remaining shows "4s".
            mIvPlay.setImageResource(R.mipmap.d_ic_10);
            mTvRecordTime.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {

            // Puts back the total length rather than 0s, so the dialog looks as it did before
            // playback.
            mTvRecordTime.setText(duration + "s");
            mIvPlay.setImageResource(R.mipmap.d_ic_11);
            PlayAudioUtil.get().release();

            // This is the outer dialog's timer field, which is the same instance whenever it was
            // started from onViewClicked.
            timer.cancel();
        }
    }

}
