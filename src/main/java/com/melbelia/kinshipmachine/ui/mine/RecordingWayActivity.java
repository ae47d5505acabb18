/*
 * Lets the user record a voice clip by holding the record image, or switch to typed input, and
 * passes an accepted clip on to RecordingResultActivity. Touch events on the image start, stop or
 * cancel AudioRecoderUtils and the animation dialog together. The recorder's onStop callback then
 * checks the clip's length: a rejected clip's file is deleted, and an accepted one has its path,
 * duration and any id received at launch bundled for the result screen. Both follow-up screens are
 * started under REQUEST_CODE, and an OK result for it closes this screen as well.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dialog.RecordAudioAnimDialog;
import com.melbelia.kinshipmachine.utils.AudioRecoderUtils;
import com.library.activity.BaseActivity;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;

import java.io.File;

public class RecordingWayActivity extends BaseActivity {
    @BindView(R.id.iv_record)
    ImageView mIvRecord;
    @BindView(R.id.iv_input)
    ImageView mIvInput;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    private RecordAudioAnimDialog recordAudioAnimDialog;
    //定义录音路径
    private String audioPath;
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Shared by the result screen and the text input screen, so onActivityResult treats an OK from
     * either one the same way.
     */
    private final int REQUEST_CODE = 1001;
    /**
     * Holds the raw time from each progress update while recording, then the whole-number duration
     * computed in onStop.
     */
    private long recordLength = 0;
    /**
     * Empty string when the launch bundle carries no id; when set, it is forwarded to both
     * follow-up screens.
     */
    private String id;
    /**
     * The bundle may carry an "id", which onGetBundle stores so it can be forwarded later.
     */
    public static void startWay(BaseActivity activity, Bundle bundle){
        activity.startActivity(bundle,RecordingWayActivity.class);
    }
    @Override
    protected int getViewId() {
        return R.layout.activity_recording_way;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.record_tip));
        mAudioRecoderUtils=new AudioRecoderUtils();
        recordAudioAnimDialog=new RecordAudioAnimDialog(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        //录音状态监听
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            /**
             * 录音中
             * @param db 当前声音分贝
             * @param time 录音时间
             */
            @Override
            public void onUpdate(String path,double db, long time) {
                LogUtil.e("sadfa",""+time);
                recordLength = time;
            }

            /**
             * 录音结束
             * @param filePath 保存路径
             */
            @Override
            public void onStop(String filePath,long time) {
                LogUtil.e("sadfa","onStop");
                // Integer division drops the remainder: a stop time of 15999 gives 15 and is kept,
                // 16000 gives 16 and is rejected, and 999 gives 0 and counts as too short.
                recordLength = time/1000;
                // A rejected clip's file is deleted and audioPath is cleared, so nothing from it
                // is passed on.
                if (recordLength>15){
                    showMessage(getString(R.string.voice_max_15));
                    File file = new File(filePath);
                    if (file.exists()){
                        file.delete();
                    }
                    audioPath="";
                }else if (recordLength<1){
                    showMessage(getString(R.string.record_too_short));
                    File file = new File(filePath);
                    if (file.exists()){
                        file.delete();
                    }
                    audioPath = "";
                }else {
                    audioPath = filePath;
                    // Only a path that CheckUtil does not judge empty opens the result screen.
                    if (!CheckUtil.isNull(filePath)){
                        Bundle bundle = new Bundle();
                        bundle.putString("audioPath",audioPath);
                        // The duration travels as a string of the whole number computed above,
                        // such as "7".
                        bundle.putString("duration",""+recordLength);
                        if (!CheckUtil.isNull(id)){
                            bundle.putString("id",id);
                        }
                        // If the result screen returns RESULT_OK, onActivityResult closes this
                        // screen too.
                        startForResult(bundle,REQUEST_CODE,RecordingResultActivity.class);
                    }

                }
            }
        });
        // Recording runs only while the finger is down: DOWN starts the recorder and dialog, UP
        // stops both, and a gesture the system cancels drops the recording. Returning false leaves
        // the event to the view's own handling. The view is clickable through the click binding,
        // so MOVE and UP still reach this listener.
        mIvRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("dfdasfd", "按下");
                        // Recorder and dialog start together here and are stopped together on UP
                        // or CANCEL, so the dialog closes when the gesture ends.
                        mAudioRecoderUtils.startRecord();
                        recordAudioAnimDialog.showRecordingDialog();
                        recordAudioAnimDialog.startCount();
                        break;
                    case  MotionEvent.ACTION_MOVE:

                        if (wantCancel(x,y)){

                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.e("dfdasfd", "抬起");

                        mAudioRecoderUtils.stopRecord();
                        recordAudioAnimDialog.dismissDialog();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mAudioRecoderUtils.cancelRecord();
                        recordAudioAnimDialog.dismissDialog();
                        break;
                }
                return false;
            }
        });
    }
    private static final int DISTANCE_Y_CACEL = 50;
    /**
     * Reports true once the touch point, in the image's own coordinates, leaves its width or
     * strays more than DISTANCE_Y_CACEL pixels above or below it. With a 200 pixel tall image, y =
     * -60 or y = 251 gives true, while y = 240 stays inside the allowed band of -50 to 250.
     */
    private boolean wantCancel(int x, int y) {
        LogUtil.e("adsfafdasdfa", "width:" + mIvRecord.getWidth() + "   height:" + mIvRecord.getHeight());
        if (x < 0 || x > mIvRecord.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CACEL || y > mIvRecord.getHeight() + DISTANCE_Y_CACEL) {
            return true;
        }
        return false;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // Falls back to an empty string when the key is missing.
        id = bundle.getString("id","");
        Log.e("way", ""+id );
    }

    @OnClick({R.id.tv_back, R.id.iv_input, R.id.iv_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // With an id, the input screen gets the same id, and this screen finishes at once
            // instead of waiting for its result.
            case R.id.iv_input:
                //输入文字
                if (!CheckUtil.isNull(id)){
                    //重新录制
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    startForResult(bundle,REQUEST_CODE, InputRecordingContentActivity.class);
                    finish();
                }else {
                    // Without an id, no bundle is passed, and this screen stays open until the
                    // input screen returns RESULT_OK.
                    startForResult(null,REQUEST_CODE, InputRecordingContentActivity.class);
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled follow-up screen, leaves this screen open for
        // another try.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE:
                    finish();
                    break;
            }
        }
    }
}
