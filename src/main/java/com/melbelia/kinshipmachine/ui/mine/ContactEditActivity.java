/*
 * Edits one contact passed in under "Dto": its name, its phone and a recorded voice clip stored as
 * a URL in raw, with the clip's length in duration. init reads that bean, so onGetBundle must run
 * first, and initListener uses the recorder created in init. A new clip is recorded through
 * RecordDialog and AudioRecoderUtils, reviewed in RecordOverDialog and, on save, uploaded by
 * uploadFile, which swaps raw and duration. confirmPhone sends the fields to MineApi.updatePhone
 * and deleteTel removes the contact. Both post UPDATEPHONEBOOK and close the screen on success,
 * and the play icon toggles playback of raw while MyCountDownTimer counts the seconds down.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dialog.RecordDialog;
import com.melbelia.kinshipmachine.dialog.RecordOverDialog;
import com.melbelia.kinshipmachine.dto.ContactListDto;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.utils.AudioRecoderUtils;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.PlayAudioUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.library.widget.BGButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class ContactEditActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;
    @BindView(R.id.btn_record)
    BGButton mBtnRecord;
    @BindView(R.id.btn_delete)
    BGButton mBtnDelete;
    @BindView(R.id.btn_confirm)
    BGButton mBtnConfirm;

    private ContactListDto.ContactListBean bean;
    private RecordDialog mRecordDialog;
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Local file of the latest accepted recording. It is empty after a clip is rejected, canceled
     * or re-recorded, and an empty path blocks saving.
     */
    private String audioPath;
    /**
     * Whole seconds of the saved clip (raw); recordLength is that of the recording in hand.
     */
    private long duration;
    private long recordLength;
    private RecordOverDialog mRecordOverDialog;
    /**
     * True while the saved clip plays. The play icon and MyCountDownTimer.onFinish flip it.
     */
    private Boolean isStart = false;
    private Boolean isOnload = false;

    /**
     * Seconds counter, set from duration in init and decremented on each tick.
     */
    long time;

    @Override
    protected int getViewId() {
        return R.layout.activity_contact_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.edit));
        mEtName.setText(bean.getName());
        mEtPhone.setText(bean.getPhone());
        raw = bean.getRaw();
        duration = bean.getDuration();
        time = duration;
        // Shows whole seconds, for example "7s" for a duration of 7.
        mTvRecordTime.setText(time+"s");

        mAudioRecoderUtils = new AudioRecoderUtils();

    }

    @Override
    protected void initListener() {
//录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            //录音中....db为声音分贝，time为录音时长
            @Override
            public void onUpdate(final String path, double db, long time) {
                // Converts milliseconds to whole seconds by truncation, so 2500 ms gives 2.
                recordLength = time / 1000;


            }

            //录音结束，filePath为保存路径
            @Override
            public void onStop(final String filePath, long time) {
                recordLength = time / 1000;
                // The limit is ten whole seconds. 10999 ms truncates to 10 and is kept, while
                // 11000 ms gives 11, so that file is deleted and the path cleared.
                if (recordLength > 10) {
                    showMessage(getString(R.string.voice_max_10));
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioPath = "";
                } else {
                    audioPath = filePath;
                    if (!CheckUtil.isNull(filePath)) {
                    }
                }
            }
        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
         bean = (ContactListDto.ContactListBean) bundle.getSerializable("Dto");
    }

    @OnClick({R.id.tv_back, R.id.btn_delete, R.id.btn_record, R.id.btn_confirm,R.id.iv_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                confirmPhone();
                break;
            case R.id.btn_record:
                // A new RecordDialog is built on every click, while the review dialog is kept once
                // it has been made.
                mRecordDialog = new RecordDialog(context);
                mRecordDialog.show();
                mRecordDialog.setOnRecordListener(new RecordDialog.OnRecordListener() {
                    @Override
                    public void onRecording() {
                        mAudioRecoderUtils.startRecord();
                    }

                    @Override
                    public void onRecordFinished() {
                        mRecordDialog.dismiss();
                        // The review dialog reads recordLength and onSave reads audioPath, and the
                        // recorder's onStop callback sets both.
                        mAudioRecoderUtils.stopRecord();
                        if (mRecordOverDialog == null) {
                            mRecordOverDialog = new RecordOverDialog(context);
                        }
                        mRecordOverDialog.show();
                        // The review dialog shows the bean's original phone, not the edited field.
                        mRecordOverDialog.setPhone(bean.getPhone());
                        mRecordOverDialog.setRecordTime(recordLength);
                        mRecordOverDialog.setOnRecordOverDialogListener(new RecordOverDialog.OnRecordOverDialogListener() {
                            @Override
                            public void onSave() {
                                // Nothing is uploaded when the clip was rejected for length or
                                // discarded, because audioPath is then empty.
                                if (!CheckUtil.isNull(audioPath)) {
                                    uploadFile(audioPath);
                                }
                            }

                            @Override
                            public void onRecordAgain() {
                                // Deletes the local file and clears the path so the next recording
                                // starts clean, and shows the recorder again. raw keeps its previous
                                // URL.
                                mRecordDialog.show();
                                if (!CheckUtil.isNull(audioPath)) {
                                    File file = new File(audioPath);
                                    if (file.exists()) {
                                        LogUtil.e("Voice", "已删除");
                                        file.delete();
                                    }
                                    audioPath = "";
                                }
                            }

                            @Override
                            public void onPlay() {
                                // Plays the new local file, not the saved raw URL.
                                PlayAudioUtil.get().play(audioPath);
                                LogUtil.e("Voice", "开始播放");
                                mRecordOverDialog.setLoad(R.mipmap.d_ic_10);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Hides rather than dismisses the dialog, and discards any local clip.
                        mRecordDialog.hide();
                        if (!CheckUtil.isNull(audioPath)) {
                            File file = new File(audioPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            audioPath = "";
                        }
                    }
                });
                break;

            case R.id.iv_play:
                // The timer is built at each start, from the saved clip's duration. For example,
                // 5 s gives 5000 ms with 1000 ms ticks.
                if (!isStart){
                    timer = new MyCountDownTimer(duration * 1000,1000);
                }
                if (!isStart){
                    mIvPlay.setImageResource(R.mipmap.d_ic_10);
                    PlayAudioUtil.get().play(raw);
                    LogUtil.e("Voice", "开始播放");
                    isStart = true;
                    // With a zero duration no timer runs, so playback stays marked as started
                    // until the icon is tapped again.
                    if (duration != 0){
                        timer.start();
                    }
                }else {
                    mIvPlay.setImageResource(R.mipmap.d_ic_11);
                    PlayAudioUtil.get().release();
                    LogUtil.e("Voice", "停止播放");
                    // onFinish is called directly to reset the label and icon and release the
                    // player before the timer is canceled.
                    timer.onFinish();
                    timer.cancel();
                    isStart = false;
                }
                break;

            case R.id.btn_delete:
                deleteTel();
                break;
            default:
                break;
        }
    }

    private String raw;

    /**
     * Sends the clip as multipart part "media". On success raw becomes the returned media URL, with
     * the recording's length, and both record dialogs close. The local file is left in place.
     */
    public void uploadFile(String filePath) {
        //获取上传文件流

        context.showLoadingDialog();
        File file = new File(filePath);
        // The whole file becomes the body of the part, sent with content type multipart/form-data.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        Http.http.createApi(MineApi.class).mediaUpload(body).compose(applySchedulers())
                .subscribe(new RequestCallBack<MediaUploadDto>() {
                    @Override
                    public void success(MediaUploadDto response) {
                        context.dismissLoadingDialog();

                        if (response != null) {

                            raw = response.getMediaUrl();
                            // duration takes the length of the latest recording, which is the
                            // value confirmPhone later sends.
                            duration = recordLength;
                            mTvRecordTime.setText(duration + "s");
                            mRecordOverDialog.dismiss();
                            mRecordDialog.dismiss();

                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    /**
     * Checks phone, then name, then raw, and stops at the first empty one with its message. When
     * all are set it sends phone, name, rawUrl, duration in whole seconds and contactId. Success
     * posts UPDATEPHONEBOOK and finishes, while failure keeps the screen open and passes the error
     * to OfflineUtil.dealOffline.
     */
    private void confirmPhone() {
        if (CheckUtil.isNull(mEtPhone.getText().toString())) {
            showMessage(getString(R.string.please_input_phone_number));
        } else if (CheckUtil.isNull(mEtName.getText().toString())) {
            showMessage(getString(R.string.please_input_name));
        } else if (CheckUtil.isNull(raw)) {
            showMessage(getString(R.string.record_the_name));
        } else {
            showLoadingDialog();
            Map<String, Object> map = new HashMap<>();
            map.put("phone", mEtPhone.getText().toString());
            map.put("name", mEtName.getText().toString());
            map.put("rawUrl", raw);
            map.put("duration", duration);
            map.put("contactId", bean.getContactId());
            Http.http.createApi(MineApi.class).updatePhone(map)
                    .compose(applySchedulers())
                    .subscribe(new RequestCallBack<EmptyDto>() {
                        @Override
                        public void success(EmptyDto response) {
                            dismissLoadingDialog();
                            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEPHONEBOOK));
                            finish();
                        }

                        @Override
                        public void fail(int errCode, String message) {
                            dismissLoadingDialog();
                            OfflineUtil.dealOffline(context, message, errCode);

                        }
                    });
        }
    }

    /**
     * Deletes by the bean's contactId with no confirmation step, and success is followed by the
     * same refresh event and finish.
     */
    private void deleteTel() {
        showLoadingDialog();
        Http.http.createApi(MineApi.class).deletePhone(bean.getContactId())
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEPHONEBOOK));
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayAudioUtil.get().release();

        if (mRecordDialog != null) {
            mRecordDialog.dismiss();
        }
        if (mRecordOverDialog != null) {
            mRecordOverDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Rebuilt each time playback starts, and stays null until the play icon is first tapped.
     */
    private MyCountDownTimer timer = null;

    /**
     * Counts the saved clip's playback down in one-second ticks and restores the play state at the
     * end.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * MyCountDownTimer的构造方法
         * @param millisInFuture  为 毫秒单位的时间 总量
         * @param countDownInterval  为 毫秒单位的 间隔时间 一般用1000
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        //计时的过程（会进来很多次）
        @Override
        public void onTick(long millisUntilFinished) {
            //将毫秒转换为 秒
            mTvRecordTime.setText(millisUntilFinished/1000+"s");
            // time only counts the ticks. The label above comes from millisUntilFinished, where
            // integer division turns 4999 ms into 4s.
            time = time -1;
        }

        //计时结束之后会走的方法
        @Override
        public void onFinish() {
            // Restores the full saved length as the label and the stopped icon, and clears isStart
            // so the next tap plays the clip again.
            mTvRecordTime.setText(duration+"s");
            mIvPlay.setImageResource(R.mipmap.d_ic_11);
            PlayAudioUtil.get().release();
            isStart = false;
            timer.cancel();
        }
    }

}
