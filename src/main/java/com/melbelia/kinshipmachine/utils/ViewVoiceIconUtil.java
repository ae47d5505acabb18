/*
 * Plays one right-side voice clip at a time through MediaManger and animates the ImageView that
 * started it. The static fields hold the current view and its animation. Starting a new clip first
 * resets the previous view to the still right_ic_03 image. The animation starts once the player
 * reports it is prepared. On completion the animation stops, ConversationActivity.isReady is
 * cleared and the still image comes back. stop() halts the animation and playback but leaves the
 * view's background as it is.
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

public class ViewVoiceIconUtil {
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
            mAnimView.setBackgroundResource(R.drawable.right_ic_03);
            mAnimView = null;

        }
        mAnimView = voiceImageview;
        mAnimView.setBackgroundResource(R.drawable.voice_right);
        // The cast relies on voice_right being an animation-list drawable; getBackground returns
        // the drawable set on the line above.
        anim = (AnimationDrawable) voiceImageview.getBackground();
        MediaManger.playSound(audioUrl, new MediaManger.CallBack() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                LogUtil.e("onBufferingUpdate", "onBufferingUpdate" + percent);
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets whichever view is current when playback ends, which is the last one
                // passed to playAudio.
                if (mAnimView != null) {
                    anim.stop();
                    ConversationActivity.isReady = false;
                    mAnimView.setBackgroundResource(R.drawable.right_ic_03);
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
