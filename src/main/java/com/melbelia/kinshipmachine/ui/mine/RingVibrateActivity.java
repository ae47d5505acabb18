/*
 * Shows and edits a device's ringtone and four on/off sound options, starting from the settings
 * bean received under "Dto". The bean sets the four checkboxes and the highlighted ringtone row.
 * Each later change either plays the chosen tone or reads the toggled checkbox, then sends one
 * key/value pair to the server. A successful save posts an UPDATESETTING event on the default
 * EventBus, and a failed save flips the affected checkbox back. raws, ringTitle and mData are
 * parallel lists of eight entries in the same order, so one adapter position indexes all three.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.RingTypeAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.PlayAudioUtil;
import com.library.activity.BaseActivity;
import com.library.activity.BaseApplication;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.LogUtil;
import com.library.widget.NListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 铃声与振动设置
 */
public class RingVibrateActivity extends BaseActivity {
    @BindView(R.id.ring_lv)
    NListView ringLv;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.cb_vibrate)
    CheckBox mCbVibrate;
    @BindView(R.id.cb_send_voice)
    CheckBox mCbSendVoice;
    @BindView(R.id.cb_key_voice)
    CheckBox mCbKeyVoice;
    @BindView(R.id.cb_voice_msg_noti)
    CheckBox mCbVoiceMsgNoti;

    private RingTypeAdapter adapter;
    /**
     * Raw audio for each row, in the same order as ringTitle and mData.
     */
    private int[] raws = {R.raw.guhualingsheng, R.raw.huaijiu, R.raw.huanle
            , R.raw.huiyi, R.raw.huopo, R.raw.jidong, R.raw.kuaijiezou, R.raw.langman};
    /**
     * Built from the application context because field initializers run before the activity has a
     * context of its own. These titles are the values sent as the ringtone setting.
     */
    private String[] ringTitle = {
            BaseApplication.getContext().getString(R.string.defalut_voice),
            BaseApplication.getContext().getString(R.string.classes_voice),
            BaseApplication.getContext().getString(R.string.happ_voice),
            BaseApplication.getContext().getString(R.string.memory_voice),
            BaseApplication.getContext().getString(R.string.lively_voice),
            BaseApplication.getContext().getString(R.string.excited_voic),
            BaseApplication.getContext().getString(R.string.fast_pace),
            BaseApplication.getContext().getString(R.string.romance_vocie),
    };
    private List<String> mData = new ArrayList<>();
    private MachineApi api = Http.http.createApi(MachineApi.class);
    /**
     * Set from the "Dto" extra. initData reads it, so it has to be set before init runs.
     */
    private MachineSettingDto.RingAndVibBean ringAndVibBean;
    /**
     * The last value sent for each option: "1" for on and "0" for off.
     */
    private String mIsVibration;
    private String mIsSendMsgVoice;
    private String mIsSound;
    private String mIsNotification;

    @Override
    protected int getViewId() {
        return R.layout.activity_ring_vibrate;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        ringAndVibBean = (MachineSettingDto.RingAndVibBean) bundle.getSerializable("Dto");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.ring));
        // Same titles in the same order as ringTitle. initData matches the saved ringtone against
        // these strings.
        mData.add(getString(R.string.defalut_voice));
        mData.add(getString(R.string.classes_voice));
        mData.add(getString(R.string.happ_voice));
        mData.add(getString(R.string.memory_voice));
        mData.add(getString(R.string.lively_voice));
        mData.add(getString(R.string.excited_voic));
        mData.add(getString(R.string.fast_pace));
        mData.add(getString(R.string.romance_vocie));
        adapter = new RingTypeAdapter(context, mData);
        ringLv.setAdapter(adapter);

        initData();
    }

    private void initData() {
        //初始化震动情况
        switch (ringAndVibBean.getVibration()) {
            // Each option is stored as "1" or "0"; any other value leaves the checkbox as the
            // layout set it.
            case "1":
                mCbVibrate.setChecked(true);
                break;
            case "0":
                mCbVibrate.setChecked(false);
                break;
            default:
                break;
        }

        //初始化收到消息语音提醒
        switch (ringAndVibBean.getNoticeSound()) {
            case "1":
                mCbSendVoice.setChecked(true);
                break;
            case "0":
                mCbSendVoice.setChecked(false);
                break;
            default:
                break;
        }

        //按键音
        switch (ringAndVibBean.getKeyPressSound()) {
            case "1":
                mCbKeyVoice.setChecked(true);
                break;
            case "0":
                mCbKeyVoice.setChecked(false);
                break;
            default:
                break;
        }

        //初始化开启语音通知
        switch (ringAndVibBean.getVoiceMsgNotice()) {
            case "1":
                mCbVoiceMsgNoti.setChecked(true);
                break;
            case "0":
                mCbVoiceMsgNoti.setChecked(false);
                break;
            default:
                break;
        }

        //初始化铃声
        for (int i = 0; i < mData.size(); i++) {
            // Compares the saved ringtone title with each row. If none matches, choosePos keeps
            // the adapter's own value; if several match, the last one wins.
            if (mData.get(i).equals(ringAndVibBean.getRingtone())) {
                adapter.choosePos = i;
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void initListener() {
        // A row tap highlights the row, plays its tone from the raw resource and saves its title
        // as the ringtone, with pos indexing raws and ringTitle directly.
        adapter.setListener(pos -> {
            LogUtil.e("Afdfa", pos);
            adapter.choosePos = pos;
            adapter.notifyDataSetChanged();
            PlayAudioUtil.get().play(buildUrl(raws[pos]));
            setMachineSetting("ringtone", ringTitle[pos]);
        });
    }

    /**
     * 提交设备设置项
     */
    private void setMachineSetting(String key, String value) {
        // Saves one key per call. The keys vibration, noticeSound, keyPressSound and
        // voiceMsgNotice belong to the four checkboxes. ringtone has no checkbox, so a failed
        // ringtone save only reports the error.
        api.setMachineSetting(key, value)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // Only the event is posted on success; this screen's own views already
                        // show the new value.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // The server kept the old value, so a switch shows it again.
                        CheckBox box = key.equals("vibration") ? mCbVibrate : key.equals("noticeSound") ? mCbSendVoice
                                : key.equals("keyPressSound") ? mCbKeyVoice : key.equals("voiceMsgNotice") ? mCbVoiceMsgNoti : null;
                        if (box != null) {
                            // A value of "1" means the box was just checked, so it is set back to
                            // unchecked; a value of "0" is handled the other way round.
                            box.setChecked("0".equals(value));
                        }
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }


    @OnClick({R.id.tv_back, R.id.cb_vibrate, R.id.cb_send_voice, R.id.cb_key_voice,R.id.cb_voice_msg_noti})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.cb_vibrate:
                // The checkbox has already toggled when this click arrives, so isChecked gives the
                // new state. That state becomes "1" or "0" and is sent at once; the other three
                // cases follow the same steps.
                if (mCbVibrate.isChecked()) {
                    mCbVibrate.setChecked(true);
                    mIsVibration = "1";
                } else {
                    mCbVibrate.setChecked(false);
                    mIsVibration = "0";
                }
                setMachineSetting("vibration", mIsVibration);
                break;
            case R.id.cb_send_voice:
                if (mCbSendVoice.isChecked()) {
                    mCbSendVoice.setChecked(true);
                    mIsSendMsgVoice = "1";
                } else {
                    mCbSendVoice.setChecked(false);
                    mIsSendMsgVoice = "0";
                }
                setMachineSetting("noticeSound", mIsSendMsgVoice);
                break;
            case R.id.cb_key_voice:
                if (mCbKeyVoice.isChecked()) {
                    mCbKeyVoice.setChecked(true);
                    mIsSound = "1";
                } else {
                    mCbKeyVoice.setChecked(false);
                    mIsSound = "0";
                }
                setMachineSetting("keyPressSound", mIsSound);
                break;
            case R.id.cb_voice_msg_noti:
                if (mCbVoiceMsgNoti.isChecked()) {
                    mCbVoiceMsgNoti.setChecked(true);
                    mIsNotification = "1";
                } else {
                    mCbVoiceMsgNoti.setChecked(false);
                    mIsNotification = "0";
                }
                setMachineSetting("voiceMsgNotice",mIsNotification);
                break;
        }
    }

    private String buildUrl(int raw) {
        return "android" + ".resource://" +
                getPackageName() + File.separator + raw;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player obtained through PlayAudioUtil.get() when the screen is destroyed.
        PlayAudioUtil.get().release();
    }


}
