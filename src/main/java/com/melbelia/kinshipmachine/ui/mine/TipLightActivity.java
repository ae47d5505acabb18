/*
 * Shows three on/off indicator-light settings for missed calls, timed reminders and voice
 * messages, each as a checkbox. The server values arrive in the bundle as "1"/"0" strings. They
 * are copied into the checkboxes and into three Hawk flags, which act as the shared record of each
 * setting's state. Tapping a checkbox opens a MachineSettingDialog seeded from its flag. The
 * dialog's open/close callbacks set the box and send setMachineSetting, and onFinish stores the
 * chosen state. A cancel, a failed request or a return to the screen (onRestart) redraws the boxes
 * from the flags.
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
import com.melbelia.kinshipmachine.dialog.MachineSettingDialog;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

/**
 * 类名称：TipLightActivity
 * 类描述：提示灯
 */
public class TipLightActivity extends BaseActivity {

    /**
     * Title text, filled in init.
     */
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.cb_missed_calls)
    CheckBox mCbMissedCalls;
    @BindView(R.id.cb_tip_at_time)
    CheckBox mCbTipAtTime;
    @BindView(R.id.cb_voice_msg)
    CheckBox mCbVoiceMsg;
    /**
     * Settings API proxy, built in the constructor before any lifecycle callback.
     */
    private MachineApi api;
    /**
     * Each dialog is created on the first click of its checkbox and reused afterwards, and its
     * listener is replaced on every click.
     */
    private MachineSettingDialog mMissedCallsDialog, mTipAtTimeDialog, mVoiceMsgDialog;
    /**
     * Server state for the three lights, read by initView. Only the strings "1" and "0" change
     * anything.
     */
    private MachineSettingDto.CueLightBean dto;

    public TipLightActivity() {
        api = Http.http.createApi(MachineApi.class);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_tip_light;
    }

    /**
     * On return from another screen, the boxes are redrawn from the Hawk flags, so they match what
     * was last stored rather than what the original dto said.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        showBack();
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // The cast throws ClassCastException if something other than a CueLightBean is stored
        // under "Dto". initView needs this field set before it runs, because it dereferences dto
        // without a check.
        dto = (MachineSettingDto.CueLightBean) bundle.getSerializable("Dto");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.tip_light));
        initView();
    }

    private void initView() {
        // The three states are copied into Hawk so the dialogs and showBack
        // start from the server value. Any value other than "1" or "0" leaves both the checkbox
        // and the stored flag unchanged.
        switch (dto.getMissedCalls()) {
            case "1":
                mCbMissedCalls.setChecked(true);
                Hawk.put("is_open_missed_calls", true);
                break;
            case "0":
                mCbMissedCalls.setChecked(false);
                Hawk.put("is_open_missed_calls", false);
                break;
        }
        switch (dto.getVoiceMsg()) {
            case "1":
                mCbVoiceMsg.setChecked(true);
                Hawk.put("is_open_voice_msg", true);
                break;
            case "0":
                mCbVoiceMsg.setChecked(false);
                Hawk.put("is_open_voice_msg", false);
                break;
        }
        switch (dto.getTimedRemind()) {
            case "1":
                mCbTipAtTime.setChecked(true);
                Hawk.put("is_open_tip_at_time", true);
                break;
            case "0":
                mCbTipAtTime.setChecked(false);
                Hawk.put("is_open_tip_at_time", false);
                break;
        }
    }

    /**
     * Sets each box to its stored flag, with a missing key reading as false. For example, if
     * "is_open_voice_msg" was never stored, the voice box ends up unchecked.
     */
    private void showBack() {
        boolean is_open_missed_calls = Hawk.get("is_open_missed_calls", false);
        if (is_open_missed_calls) {
            mCbMissedCalls.setChecked(true);
        } else {
            mCbMissedCalls.setChecked(false);
        }
        boolean is_open_voice_msg = Hawk.get("is_open_voice_msg", false);
        if (is_open_voice_msg) {
            mCbVoiceMsg.setChecked(true);
        } else {
            mCbVoiceMsg.setChecked(false);
        }
        boolean is_on_tip_at_time = Hawk.get("is_open_tip_at_time",false);
        if (is_on_tip_at_time) {
            mCbTipAtTime.setChecked(true);
        } else {
            mCbTipAtTime.setChecked(false);
        }
    }

    @Override
    protected void initListener() {

    }

    // 提交设置并通知刷新
    private void setMachineSetting(String param, String value) {
        // The loading dialog is dismissed in both the success and fail paths, so it never outlives
        // the request. param is one of "missedCalls", "voiceMsg" or "timedRemind", and value is
        // "1" or "0".
        showLoadingDialog();
        api.setMachineSetting(param, value)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // Hawk is not written here; the new flag comes from the dialog's onFinish.
                        // The event lets other subscribers reload the machine settings.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // Worked case: a failed setMachineSetting("voiceMsg", "1") picks key
                        // is_open_voice_msg and stores false, because "0".equals("1") is false.
                        // Any param other than the first two falls through to the tip-at-time key.
                        dismissLoadingDialog();
                        // The server kept the old state: the stored flag and its box show it again.
                        Hawk.put(param.equals("missedCalls") ? "is_open_missed_calls"
                                : param.equals("voiceMsg") ? "is_open_voice_msg" : "is_open_tip_at_time", "0".equals(value));
                        showBack();
                        // Error handling is delegated only after the flag and box have been
                        // restored.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    /**
     * A CheckBox toggles itself before this handler runs. Until a dialog callback resets it, the
     * tapped box therefore shows the opposite of the stored flag.
     */
    @OnClick({R.id.tv_back, R.id.cb_missed_calls, R.id.cb_tip_at_time, R.id.cb_voice_msg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.cb_missed_calls:
                if (mMissedCallsDialog == null) {
                    mMissedCallsDialog = new MachineSettingDialog(context);
                }
                mMissedCallsDialog.show();
                // Touching outside does not dismiss, so the user must choose open, close or
                // cancel.
                mMissedCallsDialog.setCanceledOnTouchOutside(false);
                mMissedCallsDialog.setDes(getResources().getString(R.string.tip_to_open_tip_light));
                // The dialog is seeded from the stored flag, not from the box, because the click
                // has already flipped the box.
                boolean is_open_missed_calls = Hawk.get("is_open_missed_calls", false);
                mMissedCallsDialog.setState(is_open_missed_calls);
                mMissedCallsDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        // The box is checked before the request returns. If the request fails,
                        // setMachineSetting's fail path resets it through showBack.
                        mCbMissedCalls.setChecked(true);
                        setMachineSetting("missedCalls", "1");
                    }

                    @Override
                    public void onClose() {
                        mCbMissedCalls.setChecked(false);
                        setMachineSetting("missedCalls", "0");
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        // Records the dialog's final choice as the flag that showBack, onCancel
                        // and the next dialog opening read.
                        Hawk.put("is_open_missed_calls", isOpen);
                    }

                    @Override
                    public void onCancel() {
                        // Undoes the toggle that the click applied by redrawing the box from the
                        // stored flag.
                        boolean is_open_missed_calls = Hawk.get("is_open_missed_calls", false);
                        if (is_open_missed_calls) {
                            mCbMissedCalls.setChecked(true);
                        } else {
                            mCbMissedCalls.setChecked(false);
                        }
                    }
                });
                break;
            // Same flow as missed calls, using param "timedRemind" and key "is_open_tip_at_time".
            case R.id.cb_tip_at_time:
                if (mTipAtTimeDialog == null) {
                    mTipAtTimeDialog = new MachineSettingDialog(context);
                }
                mTipAtTimeDialog.show();
                mTipAtTimeDialog.setDes(getResources().getString(R.string.tip_to_open_tip_light));
                boolean is_on_tip_at_time = Hawk.get("is_open_tip_at_time", false);
                mTipAtTimeDialog.setState(is_on_tip_at_time);
                mTipAtTimeDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        mCbTipAtTime.setChecked(true);
                        setMachineSetting("timedRemind", "1");
                    }

                    @Override
                    public void onClose() {
                        mCbTipAtTime.setChecked(false);
                        setMachineSetting("timedRemind", "0");
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        Hawk.put("is_open_tip_at_time", isOpen);
                    }

                    @Override
                    public void onCancel() {
                        boolean is_on_tip_at_time = Hawk.get("is_open_tip_at_time", false);
                        if (is_on_tip_at_time) {
                            mCbTipAtTime.setChecked(true);
                        } else {
                            mCbTipAtTime.setChecked(false);
                        }
                    }
                });
                break;
            // Same flow again, using param "voiceMsg" and key "is_open_voice_msg".
            case R.id.cb_voice_msg:
                if (mVoiceMsgDialog == null) {
                    mVoiceMsgDialog = new MachineSettingDialog(context);
                }
                mVoiceMsgDialog.show();
                mVoiceMsgDialog.setCanceledOnTouchOutside(false);
                mVoiceMsgDialog.setDes(getResources().getString(R.string.tip_to_open_tip_light));
                boolean is_open_voice_msg = Hawk.get("is_open_voice_msg", false);
                mVoiceMsgDialog.setState(is_open_voice_msg);
                mVoiceMsgDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        mCbVoiceMsg.setChecked(true);
                        setMachineSetting("voiceMsg", "1");
                    }

                    @Override
                    public void onClose() {
                        mCbVoiceMsg.setChecked(false);
                        setMachineSetting("voiceMsg", "0");
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        Hawk.put("is_open_voice_msg", isOpen);
                    }

                    @Override
                    public void onCancel() {
                        boolean is_open_voice_msg = Hawk.get("is_open_voice_msg", false);
                        if (is_open_voice_msg) {
                            mCbVoiceMsg.setChecked(true);
                        } else {
                            mCbVoiceMsg.setChecked(false);
                        }
                    }
                });
                break;
        }
    }
}
