/*
 * One process-wide instance, made by init and returned by get, owns at most one MediaPlayer. play
 * always releases the current player before building a new one, and the sound starts from the
 * prepared listener, not from play itself.
 */
package com.melbelia.kinshipmachine.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one sound at a time: a file path, an http URL or an android.resource:// URI (the ring
 * tones). init runs once in AppApplication; play replaces what is playing; release stops and
 * frees the player, and the next play makes a new one.
 */
public class PlayAudioUtil {

    private static final String TAG = "PlayAudioUtil";
    /**
     * Null until init runs, so get returns null before that.
     */
    private static PlayAudioUtil instance;
    private Context context;
    private MediaPlayer mMediaPlayer;

    private PlayAudioUtil(Context context) {
        // The application context is kept, so the static instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new PlayAudioUtil(context);
    }

    public static PlayAudioUtil get() {
        return instance;
    }

    public void play(String path) {
        // Ends any current sound first, so two sounds never overlap.
        release();
        mMediaPlayer = new MediaPlayer();
        try {
            // Resource URIs need the Context overload; plain paths and URLs go through
            // setDataSource(String).
            if (path.startsWith("android.resource://")) {
                mMediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play failed: " + path, e);
            // Frees the half-built player and leaves mMediaPlayer null.
            release();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
