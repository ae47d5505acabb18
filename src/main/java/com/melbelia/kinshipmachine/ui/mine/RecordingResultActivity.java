/*
 * Shows a finished recording with its duration and plays it on tap. On confirm, it passes the
 * recording's server URL and duration to TimedSettingActivity. A local file is first uploaded as
 * the multipart field "media", and the returned media URL is kept in rawUrl. An audioPath starting
 * with "http" counts as already uploaded. When TimedSettingActivity returns RESULT_OK this screen
 * closes through finishResult. Playback uses the static MediaManger, which is paused in onPause
 * and released in onDestroy.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.utils.MediaManger;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 录音结果
 */
public class RecordingResultActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.rl_audio)
    RelativeLayout rlAudio;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_recording_again)
    TextView tvRecordingAgain;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_back)
    TextView tvBack;//返回

    /**
     * Local file of the recording, played back and uploaded from this path; for a saved reminder,
     * the server's URL of its recording.
     */
    private String audioPath;

    /**
     * Kept as the string passed in and shown with "s" appended, so "12" is displayed as "12s"; it
     * is forwarded unchanged.
     */
    private String duration;
    private MineApi mineApi = Http.http.createApi(MineApi.class);
    /**
     * Defaults to "" when the bundle has no "id". It is forwarded to the next screens only when
     * CheckUtil.isNull does not flag it.
     */
    private String id;
    /**
     * Empty until either onGetBundle sees an http path or an upload succeeds; confirm uploads only
     * while this is still empty.
     */
    private String rawUrl;
    /**
     * Shared by startForResult and onActivityResult so that only TimedSettingActivity's result
     * closes this screen.
     */
    private final int REQUEST_CODE = 1001;


    @Override
    protected void onGetBundle(Bundle bundle) {
        audioPath = bundle.getString("audioPath");
        duration = bundle.getString("duration");
        id = bundle.getString("id", "");
        // a saved reminder's recording is on the server already
        if (audioPath != null && audioPath.startsWith("http")) {
            rawUrl = audioPath;
        }

    }

    public static void startRecordingResult(BaseActivity context, Bundle bundle) {
        context.startActivity(bundle, RecordingResultActivity.class);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_recording_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.record_tip));
        // For example, a duration of "7" shows as "7s"; a missing duration shows as "nulls".
        mTvTime.setText(duration + "s");
    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.tv_back, R.id.tv_confirm, R.id.rl_audio, R.id.tv_recording_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                //如果上传没有录音，先上传录音
                if (!CheckUtil.isNull(rawUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rawUrl", rawUrl);
                    bundle.putString("duration", duration);
                    if (!CheckUtil.isNull(id)) {
                        bundle.putString("id", id);
                    }
                    // The request code makes TimedSettingActivity's RESULT_OK close this screen as
                    // well.
                    startForResult(bundle, REQUEST_CODE, TimedSettingActivity.class);
                } else {
                    uploadFile(audioPath);
                }
                break;
            case R.id.tv_recording_again:
                // Re-recording an item that has an id reopens RecordingWayActivity with that id.
                // Without an id, this screen simply closes. In both cases the current screen
                // finishes.
                if (!CheckUtil.isNull(id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    RecordingWayActivity.startWay(context, bundle);
                    finish();
                } else {
                    finish();
                }

                break;
            case R.id.rl_audio:
                // There are three states: playing pauses and shows d_ic_11, paused resumes, and
                // anything else starts audioPath from the beginning. d_ic_10 marks active
                // playback.
                if (MediaManger.isPlaying()) {
                    ivPlay.setImageResource(R.mipmap.d_ic_11);
                    MediaManger.pause();
                } else {
                    ivPlay.setImageResource(R.mipmap.d_ic_10);
                    if (MediaManger.isPause()) {
                        MediaManger.start();
                    } else {
                        MediaManger.playSound(audioPath, new MediaManger.CallBack() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {

                            }

                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                            }

                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Resets the icon to the not-playing image when playback ends by
                                // itself.
                                ivPlay.setImageResource(R.mipmap.d_ic_11);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * 上传文件
     */
    public void uploadFile(String filePath) {
        showLoadingDialog();
        // The file at filePath is sent as is, and its own name becomes the part's file name.
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        mineApi.mediaUpload(body).compose(applySchedulers()).subscribe(new RequestCallBack<MediaUploadDto>() {
            @Override
            public void success(MediaUploadDto response) {
                dismissLoadingDialog();
                // A null response only closes the loading dialog and does not navigate.
                if (null != response) {
                    // Storing the URL means a later confirm tap goes straight to
                    // TimedSettingActivity without uploading again.
                    rawUrl = response.getMediaUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("rawUrl", response.getMediaUrl());
                    bundle.putString("duration", duration);
                    if (!CheckUtil.isNull(id)) {
                        bundle.putString("id", id);
                    }
                    startForResult(bundle, REQUEST_CODE, TimedSettingActivity.class);
                }
            }

            @Override
            public void fail(int errCode, String message) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or non-OK return leaves this screen open so the user can confirm again or
        // re-record.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    finishResult();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground, and the icon is reset to the
        // not-playing image to match.
        MediaManger.pause();
        ivPlay.setImageResource(R.mipmap.d_ic_11);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released when this screen is destroyed.
        MediaManger.release();
    }
}
