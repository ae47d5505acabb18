/*
 * Same player as the right-side utility, but for left-side bubbles, using voice_left while playing
 * and left_ic_03 when idle. Its own static view and animation decide which view is reset when a
 * new clip starts or a clip finishes. Completion stops the animation, clears
 * ConversationActivity.isReady and restores the still image. stop() halts the animation and
 * MediaManger playback without changing the background. Both utilities share MediaManger, but each
 * one only resets its own stored view.
 */
package com.melbelia.kinshipmachine.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.home.ConversationActivity;
import com.library.utils.LogUtil;

/**
 * 播放语音Util
 */

public class ViewVoiceLeftUtil {
    public static View mAnimView;
    public static AnimationDrawable anim;

    /**
     * 播放语音
     *
     * @param audioUrl      语音url
     * @param voiceImageview 播放语音动画容器view
     */
    public static void playAudio(final String audioUrl, final ImageView voiceImageview) {
        if (mAnimView != null) {
            mAnimView.setBackgroundResource(R.drawable.left_ic_03);
            mAnimView = null;

        }
        mAnimView = voiceImageview;
        mAnimView.setBackgroundResource(R.drawable.voice_left);
        // The cast needs voice_left to be an animation-list; the animation does not run until
        // onPrepared.
        anim = (AnimationDrawable) voiceImageview.getBackground();
        MediaManger.playSound(audioUrl, new MediaManger.CallBack() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                LogUtil.e("onBufferingUpdate", "onBufferingUpdate" + percent);
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mAnimView != null) {
                    anim.stop();
                    ConversationActivity.isReady = false;
                    mAnimView.setBackgroundResource(R.drawable.left_ic_03);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.e("onBufferingUpdate", "onPrepared");
                anim.start();
            }
        });
    }

    public static void stop() {
        if (anim != null)
            anim.stop();
        MediaManger.stop();
    }
}
