package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;

/**
 * Hold-to-record dialog with a chronometer. A press that is held ends the recording automatically
 * after 10 seconds.
 */
public class RecordDialog extends Dialog {
    @BindView(R.id.btn_record)
    Button mBtnRecord;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    public OnRecordListener mOnRecordListener;
    @BindView(R.id.chronometer)
    Chronometer timer;
    /**
     * True from a press until its recording is reported finished, by the release or at 10 s.
     */
    private boolean pressed;

    public RecordDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_record);
        ButterKnife.bind(this);
        // A press only starts recording when a listener is set; the chronometer counts from the
        // press and starts 100 ms after it, unless released by then. A release always resets and
        // stops the chronometer, and reports the end unless the 10 s limit already did.
        mBtnRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mOnRecordListener != null) {
                        mBtnRecord.setAlpha(0.5f);
                        pressed = true;
                        timer.setBase(SystemClock.elapsedRealtime());
                        new Handler().postDelayed(() -> {
                            if (pressed) timer.start();
                        }, 100);
                        mOnRecordListener.onRecording();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A gesture the system cancels ends as a release. Setting the base to now resets
                    // the displayed time to zero.
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.stop();
                    if (mOnRecordListener != null && pressed) {
                        pressed = false;
                        mBtnRecord.setAlpha(1f);
                        mOnRecordListener.onRecordFinished();
                    }
                    break;
            }
            return true;
        });
        timer.setOnChronometerTickListener(chronometer -> {
            //长按的时候没有松手
            if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 10000) {
                pressed = false;
                timer.stop();
                mOnRecordListener.onRecordFinished();
                timer.setBase(SystemClock.elapsedRealtime());
                mBtnRecord.setAlpha(1f);
            }
        });
    }

    public void setClear() {
        timer.setBase(SystemClock.elapsedRealtime());
        timer.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @OnClick(R.id.tv_cancel)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                setClear();
                dismiss();
                // The listener is notified after the dialog is dismissed and must be set, since it
                // is called without a null check.
                mOnRecordListener.onCancel();
                break;
        }
    }


    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.mOnRecordListener = onRecordListener;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting on stop means a reopened dialog starts the timer from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.stop();
    }

    public interface OnRecordListener {
        void onRecording();

        void onCancel();

        void onRecordFinished();
    }
}
