/*
 * All state is static: the one MediaPlayer and isPause, which start, pause, stop and release keep
 * in step. playSound reuses the player after a reset and sets its listeners again, so only the
 * callbacks passed to the latest playSound fire.
 */
package com.melbelia.kinshipmachine.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One static MediaPlayer for the voice messages. playSound starts a file path or URL once it is
 * prepared; pause and start pause and resume it; release frees the player, and the next
 * playSound makes a new one.
 */
public class MediaManger {

    private static final String TAG = "MediaManger";
    private static MediaPlayer mMediaPlayer;
    /**
     * True only between pause and the next start, stop, release or playSound.
     */
    private static boolean isPause;

    public interface CallBack {
        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

        void onCompletion(MediaPlayer mediaPlayer);

        void onPrepared(MediaPlayer mediaPlayer);
    }

    public static void playSound(String filePath, final CallBack callBack) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset returns the player to the idle state, where a new data source may be set.
            mMediaPlayer.reset();
        }
        isPause = false;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                // Playback starts before onPrepared is called, so isPlaying is already true inside
                // it.
                callBack.onPrepared(mp);
            });
            // The bound method references need callBack to be non-null; a null one throws here,
            // and the catch below handles it.
            mMediaPlayer.setOnCompletionListener(callBack::onCompletion);
            mMediaPlayer.setOnBufferingUpdateListener(callBack::onBufferingUpdate);
            mMediaPlayer.setDataSource(filePath);
            // Returns at once; the prepared listener starts playback.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play failed: " + filePath, e);
            // A failed setup is reset, so the next playSound starts from idle.
            mMediaPlayer.reset();
        }
    }

    public static boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public static boolean isPause() {
        return isPause;
    }

    public static void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Resumes after pause.
     */
    public static void start() {
        // A stopped or never-paused player is left alone, because isPause is false then.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void stop() {
        if (isPlaying()) {
            // A paused player is not stopped here, yet isPause is cleared, so start will not
            // resume it afterwards.
            mMediaPlayer.stop();
        }
        isPause = false;
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
