/*
 * Plays a voice clip through MediaManger and marks the playing view by swapping between two still
 * images: d_ic_10 while playing and d_ic_11 when idle. No animation is involved. The static
 * mAnimView lets a new call revert the previous view before it takes over, and completion reverts
 * the current one. This utility has no stop method and leaves ConversationActivity.isReady
 * untouched.
 */
package com.melbelia.kinshipmachine.utils;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.melbelia.kinshipmachine.R;
import com.library.utils.LogUtil;

/**
 * 播放语音Util
 */

public class VoiceViewUtil {
    public static View mAnimView;

    /**
     * 播放语音
     *
     * @param audioUrl      语音url
     * @param voiceImageview 播放语音动画容器view
     */
    public static void playAudio(final String audioUrl, final ImageView voiceImageview) {
        if (mAnimView != null) {
            mAnimView.setBackgroundResource(R.mipmap.d_ic_11);
            mAnimView = null;
        }
        mAnimView = voiceImageview;
        mAnimView.setBackgroundResource(R.mipmap.d_ic_10);
        MediaManger.playSound(audioUrl, new MediaManger.CallBack() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                LogUtil.e("onBufferingUpdate", "onBufferingUpdate" + percent);
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // mAnimView is not cleared after completion, so a later playAudio resets this view
                // again, which is harmless because it is already idle.
                if (mAnimView != null) {
                    mAnimView.setBackgroundResource(R.mipmap.d_ic_11);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.e("onBufferingUpdate", "onPrepared");
            }
        });
    }

}
