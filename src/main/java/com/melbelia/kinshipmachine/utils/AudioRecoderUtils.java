/*
 * Keeps at most one MediaRecorder, and mMediaRecorder is the only flag for a running recording.
 * startRecord builds it, and stopRecord and cancelRecord both end it through release, which
 * removes the pending tick, stops and frees the recorder and closes the stream. The level tick is
 * a Runnable that reposts itself on a main-thread Handler. startRecord expects no recording to be
 * running, because it overwrites the recorder, stream and path fields.
 */
package com.melbelia.kinshipmachine.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.library.activity.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone to an AMR file in the app's cache folder. While recording, onUpdate
 * reports the level (dB) and the elapsed milliseconds at the start, then every 100 ms; stopRecord
 * ends the file and reports it through onStop; cancelRecord drops it. Both callbacks run on the
 * main thread.
 */
public class AudioRecoderUtils {

    private static final String TAG = "AudioRecoderUtils";
    private static final int UPDATE_INTERVAL = 100;

    /**
     * Non-null exactly while a recording runs; stopRecord, cancelRecord and the tick all test it.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Held open for the whole recording because the recorder writes through its file descriptor;
     * release closes it only after the recorder has stopped.
     */
    private FileOutputStream mOutput;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    /**
     * Bound to the main looper, so the tick and the posted onStop run on the main thread whichever
     * thread started or stopped the recording.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mUpdateStatus = new Runnable() {
        @Override
        public void run() {
            if (mMediaRecorder == null) {
                return;
            }
            double db = 0;
            // getMaxAmplitude gives the peak since its previous call, so each value covers roughly
            // the last interval.
            int amplitude = mMediaRecorder.getMaxAmplitude();
            // Values of 0 or 1 stay at 0 dB, which keeps log10(0), minus infinity, out of the
            // report; for example 1000 gives 20 × 3 = 60 dB.
            if (amplitude > 1) {
                db = 20 * Math.log10(amplitude);
            }
            // Reposted before the listener runs, so the cycle goes on until release removes it.
            mHandler.postDelayed(this, UPDATE_INTERVAL);
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onUpdate(filePath, db, SystemClock.uptimeMillis() - startTime);
            }
        }
    };

    public interface OnAudioStatusUpdateListener {
        /**
         * @param db   current level in decibels
         * @param time milliseconds recorded so far
         */
        void onUpdate(String path, double db, long time);

        /**
         * @param filePath the finished recording
         * @param time     its length in milliseconds
         */
        void onStop(String filePath, long time);
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    public void startRecord() {
        File dir = new File(BaseApplication.getContext().getCacheDir(), "record");
        dir.mkdirs();
        filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mOutput = new FileOutputStream(filePath);
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output, prepare, start;
            // another order throws IllegalStateException, which the catch handles.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mOutput.getFD());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = SystemClock.uptimeMillis();
            // Running the tick directly gives an immediate first onUpdate with an elapsed time
            // near 0.
            mUpdateStatus.run();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record failed", e);
            release();
            new File(filePath).delete();
        }
    }

    /**
     * Ends the recording and reports it through onStop. Does nothing when no recording runs.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        long time = SystemClock.uptimeMillis() - startTime;
        release();
        // Copied to a final local for the posted lambda, which may run after another startRecord
        // has replaced filePath.
        final String path = filePath;
        if (audioStatusUpdateListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            audioStatusUpdateListener.onStop(path, time);
        } else {
            mHandler.post(() -> audioStatusUpdateListener.onStop(path, time));
        }
    }

    /**
     * Ends the recording and deletes its file, without calling onStop.
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        release();
        new File(filePath).delete();
    }

    private void release() {
        // Removed first so no tick polls a recorder that is being stopped.
        mHandler.removeCallbacks(mUpdateStatus);
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet; the recorder is released anyway
                Log.e(TAG, "stop failed", e);
            }
            mMediaRecorder.release();
            // Nulling the field marks the recording ended, so later stop and cancel calls return
            // at once.
            mMediaRecorder = null;
        }
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            mOutput = null;
        }
    }
}
