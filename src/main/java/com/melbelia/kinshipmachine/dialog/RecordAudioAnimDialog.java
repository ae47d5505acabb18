/*
 * Wraps a recording-feedback dialog that is built anew on each showRecordingDialog call and torn
 * down by dismissDialog. While the dialog is shown, a Handler loop picks a random volume level
 * every second and shows the matching drawable. startCount can add an RxJava countdown of whole
 * seconds on the main thread. recording, wantToCancel and tooShort switch which views are visible,
 * and like updateVoiceLevel they do nothing unless the dialog is showing.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Dialog showing the audio recording state.
 */
public class RecordAudioAnimDialog {
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;
    private TextView tvCount;
    private Context mContext;
    /**
     * Created with the constructing thread's looper, so the object must be built on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // nextInt(7) + 1 yields a level from 1 to 7. Each message schedules the next one a
            // second later, so the loop runs until dismissDialog removes it.
            updateVoiceLevel(new Random().nextInt(7) + 1);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    private Subscription subscription;
    /**
     * Countdown length in seconds used by startCount(). It is 15 unless setmCount changes it.
     */
    private int mCount = 15;

    public RecordAudioAnimDialog(Context context) {
        mContext = context;
    }

    // Shows the recording dialog
    public void showRecordingDialog() {
        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_recorder, null);
        mDialog.setContentView(view);
        // Recording state icon
        mIcon = mDialog.findViewById(R.id.id_recorder_dialog_icon);
        // Volume level image
        mVoice = mDialog.findViewById(R.id.id_recorder_dialog_voice);
        // Hint text
        mLabel = mDialog.findViewById(R.id.id_recorder_dialog_label);

        tvCount = mDialog.findViewById(R.id.tv_count);
        tvCount.setVisibility(View.GONE);
        mDialog.show();

        // Starts the volume loop with an immediate first update.
        handler.sendEmptyMessage(0);
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }

    /**
     * Must follow showRecordingDialog, since tvCount is found there.
     */
    public void startCount() {
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText("" + mCount);
        // A new countdown starts only when none is running. Calling again mid-count resets the
        // text but keeps the running timer.
        if (subscription == null || subscription.isUnsubscribed()) {
            // interval emits 0 at once and then once a second, and take stops after mCount values.
            // With 15, the label shows 15, 14 and so on down to 1, never 0.
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).take(mCount).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Long elapsed) {
                    // Reads mCount at each tick, so changing it mid-count shifts the remaining
                    // values shown.
                    int remaining = (int) (mCount - elapsed);
                    // One-digit values get two leading spaces.
                    if (remaining <= 9) {
                        tvCount.setText("  " + remaining);
                    } else {
                        tvCount.setText("" + remaining);
                    }
                }
            });
        }
    }

    public void startCount(final int number) {
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText("" + number);
        // Stores the number so the take limit matches it. The displayed values come from number
        // itself.
        mCount = number;
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).take(mCount).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Long elapsed) {
                    int remaining = (int) (number - elapsed);
                    if (remaining <= 9) {
                        tvCount.setText("  " + remaining);
                    } else {
                        tvCount.setText("" + remaining);
                    }
                }
            });
        }
    }

    // Recording
    public void recording() {

        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLabel.setVisibility(View.VISIBLE);

        }

    }

    // About to cancel
    public void wantToCancel() {

        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLabel.setVisibility(View.VISIBLE);
        }

    }

    // Recording too short
    public void tooShort() {

        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLabel.setVisibility(View.VISIBLE);
        }

    }

    public void dismissDialog() {
        // The volume-level loop ends with the dialog; the next show starts it again.
        handler.removeMessages(0);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Cleared so the guarded methods do nothing until the next show builds a new dialog.
            // The countdown is stopped only when the dialog was showing.
            mDialog = null;
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }

    }

    /***
     * Shows the volume image for the given level.
     */
    public void updateVoiceLevel(int level) {

        if (mDialog != null && mDialog.isShowing()) {

            System.out.println("---level--" + level);

            // Builds the drawable name from the level, so level 3 looks up v3 among this package's
            // drawables.
            int resId = mContext.getResources().getIdentifier("v" + level, "drawable", mContext.getPackageName());

            System.out.println("---resId+" + resId);
            mVoice.setImageResource(resId);

        }
    }
}
