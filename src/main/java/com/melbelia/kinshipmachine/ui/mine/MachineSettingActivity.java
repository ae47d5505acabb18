/*
 * Shows a bound device's settings screen and lets the user change them. initData fetches all
 * settings from the server, fills the labels, mirrors several values into the Hawk store and keeps
 * the nested DTOs that sub-screens need. Taps open toggle or choice dialogs that update a label,
 * send one key/value pair through setMachineSetting and write the same value to Hawk, which
 * showBack reads when the activity restarts. Events from elsewhere trigger a reload or an avatar
 * refresh. Unbinding chains getDeviceTopic, showAlert and the unbind request, then finishes the
 * screen.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.MachineSettingDialog;
import com.melbelia.kinshipmachine.dialog.UnBindDialogFragment;
import com.melbelia.kinshipmachine.dialog.UpdateInfoDialog;
import com.melbelia.kinshipmachine.dto.FriendDetailInfoDto;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;
import com.melbelia.kinshipmachine.ui.auth.CommonInputActivity;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.ActionSheet;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.library.utils.glide.GlideUtil;
import com.library.widget.BGButton;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;

/**
 * 机器设置
 */

public class MachineSettingActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_voice_broadcast)
    TextView mTvVoiceBroadcast;
    @BindView(R.id.tv_do_not_disturb)
    TextView mTvDoNotDisturb;
    @BindView(R.id.tv_language)
    TextView mTvLanguage;
    @BindView(R.id.tv_time_pattern)
    TextView mTvTimePattern;
    @BindView(R.id.tv_refuse_stranger)
    TextView mTvRefuseStranger;
    @BindView(R.id.iv_point)
    ImageView mIvPoint;
    @BindView(R.id.btn_unbind)
    BGButton mBtnUnbind;
    @BindView(R.id.tv_fixed_pattern)
    TextView mTvFixedPattern;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    /**
     * Static reference set to the current instance in init; it outlives the instance unless
     * something else clears it.
     */
    public static Activity lastActivity;
    /**
     * Created lazily on the first click and reused; only the change-SIM case puts into it, so its
     * "flag" entry stays for the rest of the activity's life.
     */
    private Bundle mBundle;
    /**
     * Kept from the last settings response for the tip-light screen; the rl_light click checks it
     * for null.
     */
    private MachineSettingDto.CueLightBean cueLightDto;
    /**
     * Each dialog is built on first use and reused, so later taps replace its listener rather than
     * add a second one.
     */
    private MachineSettingDialog mVoiceDialog;
    private MachineSettingDialog mRefuseStrangerDialog;
    private MachineSettingDialog mFixedPatternDialog;
    private UpdateInfoDialog mLanguageDialog;
    private UpdateInfoDialog mTimeFormatDialog;
    /**
     * One API proxy per activity instance, used for every request this screen sends.
     */
    private MachineApi api = Http.http.createApi(MachineApi.class);
    /**
     * Stays 0 until a settings response with device info arrives; getDeviceTopic sends whatever
     * value it holds.
     */
    private long deviceId;
    /**
     * Only replaced when a response carries ring/vibration data, so a later response without it
     * keeps the earlier object.
     */
    private MachineSettingDto.RingAndVibBean ringDto;
    private ActionSheet sheet;
    /**
     * Raw theme value from the server, passed unchanged to ThemeActivity.
     */
    private String theme;
    /**
     * Device info from the last response that had it; passed to BasicInfoActivity and may be null
     * if nothing has loaded yet.
     */
    private MachineSettingDto.DeviceInfoBean deviceDto;
    /**
     * One Bundle shared by several navigation cases; each case puts its key just before starting
     * the target screen, and entries from earlier taps stay in it.
     */
    Bundle bundle = new Bundle();

    @Override
    protected int getViewId() {
        return R.layout.activity_machine_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.machine_setting));
        lastActivity = this;
        // The sheet must exist before initData, because the settings response calls
        // sheet.setDefault.
        if (sheet == null) {
            // The null check keeps one sheet for the activity, so the default selection set by
            // each reload applies to the same object the light-control tap shows.
            sheet = new ActionSheet(context);
        }
        initData();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Redraws the four settings cached in Hawk without a network request. Voice broadcast and
        // do-not-disturb are not part of it and keep their current labels.
        showBack();

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // The two update codes both do a full reload; the avatar code only reloads the picture
        // from its cached path.
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEMACINEINFO:
                initData();
                break;
            case Contanst.UPDATEMACINEAVATAR:
                // Falls back to an empty path when nothing is cached, and default_header is given
                // for both the placeholder and the error image.
                String path = Hawk.get("machine_avatar", "");
                GlideUtil.loadCirclePicture(path, R.drawable.default_header, R.drawable.default_header, mIvAvatar);
                break;
            case Contanst.UPDATESETTING:
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    private void initData() {
        // The loading dialog is dismissed in both callbacks; on success this happens first, so the
        // early return for a null response does not leave it showing.
        context.showLoadingDialog();
        api.getMachineSetting().compose(applySchedulers())
                .subscribe(new RequestCallBack<MachineSettingDto>() {
                    @Override
                    public void success(MachineSettingDto response) {
                        context.dismissLoadingDialog();
                        // Stays -1 unless timeFormat is "12" or "24"; with any other value neither
                        // case below matches, and the label and cached hour_format keep their
                        // previous state.
                        int hourFormat = -1;
                        if (CheckUtil.isNull(response)) {
                            return;
                        } else {
                            //拒绝陌生人隐私设置
                            switch (response.getRefusStrangers()) {
                                case "1":
                                    Hawk.put("is_open_refuse_stranger", true);
                                    mTvRefuseStranger.setText(getResources().getString(R.string.open));
                                    break;
                                case "0":
                                    Hawk.put("is_open_refuse_stranger", false);
                                    mTvRefuseStranger.setText(getResources().getString(R.string.close));
                                    break;
                            }
                            //皮肤
                            theme = response.getTheme();
                            //固话模式
                            switch (response.getFixedPhone()) {
                                case "1":
                                    mTvFixedPattern.setText(getResources().getString(R.string.open));
                                    Hawk.put("is_open_fixed_pattern", true);
                                    break;
                                case "0":
                                    mTvFixedPattern.setText(getResources().getString(R.string.close));
                                    Hawk.put("is_open_fixed_pattern", false);
                                    break;
                            }

                            // This id is used later by getDeviceTopic to look up the topic before
                            // unbinding. Without device info the earlier id stays.
                            if (response.getDeviceInfo() != null) {
                                deviceId = response.getDeviceInfo().getDeviceId();
                            }
                            //勿扰模式
                            switch (response.getNotDisturb()) {
                                case "1":
                                    mTvDoNotDisturb.setText(getResources().getString(R.string.open));
                                    break;
                                case "0":
                                    mTvDoNotDisturb.setText(getResources().getString(R.string.close));
                                    break;
                            }
                            //语音播报
                            switch (response.getRecordBroadcast()) {
                                case "1":
                                    mTvVoiceBroadcast.setText(getResources().getString(R.string.open));
                                    Hawk.put("isOpenVoice", true);
                                    break;
                                case "0":
                                    mTvVoiceBroadcast.setText(getResources().getString(R.string.close));
                                    Hawk.put("isOpenVoice", false);
                                    break;
                            }

                            //语言
                            String language = response.getLanguage();
                            if (language.equals("zh_cn")) {
                                Hawk.put("language", 0);
                                mTvLanguage.setText(R.string.simplified_chinese);
                            } else if (language.equals("en")) {
                                Hawk.put("language", 2);
                                mTvLanguage.setText(R.string.English);
                            } else if (language.equals("zh_tw")) {
                                Hawk.put("language", 1);
                                mTvLanguage.setText(R.string.Traditional_Chinese);
                            }

                            //时间制式
                            switch (response.getTimeFormat()) {
                                case "12":
                                    hourFormat = 0;
                                    break;
                                case "24":
                                    hourFormat = 1;
                                    break;
                            }

                            // 存储值与时间制式弹窗一致：0 为24小时制，1 为12小时制
                            switch (hourFormat) {
                                case 0:
                                    Hawk.put("hour_format", 1);
                                    mTvTimePattern.setText(getResources().getString(R.string.twelve_hour));
                                    break;
                                case 1:
                                    Hawk.put("hour_format", 0);
                                    mTvTimePattern.setText(getResources().getString(R.string.twenty_four_hour));
                                    break;
                            }
                            //补光灯控制
                            sheet.setDefault(Integer.valueOf(response.getBrightnessCtl()) - 1);
                            Hawk.put("machine_light", Integer.valueOf(response.getBrightnessCtl()) - 1);
                            // Assigned even when null, unlike ringDto, so a response without
                            // cue-light data makes the next tip-light tap reload instead of
                            // opening the screen.
                            cueLightDto = response.getCueLight();
                            if (response.getRingAndVib() != null) {
                                ringDto = response.getRingAndVib();
                            }
                            if (response.getDeviceInfo() != null) {
                                deviceDto = response.getDeviceInfo();
                                // All device-info fields are read inside this null check, so a
                                // response without device info leaves avatar, name, sex icon and
                                // phone unchanged.
                                GlideUtil.load(response.getDeviceInfo().getAvatar(), mIvAvatar);
                                mTvName.setText(response.getDeviceInfo().getElderName());
                                // Only 0 and 1 set an icon; any other value keeps the current
                                // image.
                                switch (response.getDeviceInfo().getSex()) {
                                    case 0://男
                                        ivSex.setImageResource(R.mipmap.b_ic_boy);
                                        break;
                                    case 1://女
                                        ivSex.setImageResource(R.mipmap.b_ic_girl);
                                        break;
                                }
                                //手机
                                tvPhone.setText(response.getDeviceInfo().getPhone());
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        context.dismissLoadingDialog();
                        // Failures for this and the other requests all go to
                        // OfflineUtil.dealOffline with the error text and code.
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }

    private void showBack() {
        //拒绝陌生人隐私设置
        if (Hawk.get("is_open_refuse_stranger", false)) {
            mTvRefuseStranger.setText(getResources().getString(R.string.open));
        } else {
            mTvRefuseStranger.setText(getResources().getString(R.string.close));
        }
        //固话模式
        if (Hawk.get("is_open_fixed_pattern", false)) {
            mTvFixedPattern.setText(getResources().getString(R.string.open));
        } else {
            mTvFixedPattern.setText(getResources().getString(R.string.close));
        }
        //语言
        int language = Hawk.get("language", 0);
        if (language == 0) {
            mTvLanguage.setText(getResources().getString(R.string.simplified_chinese));
        } else if (language == 1) {
            mTvLanguage.setText(getResources().getString(R.string.Traditional_Chinese));
        } else if (language == 2) {
            mTvLanguage.setText(getResources().getString(R.string.English));
        }
        //时间制式
        int hourFormat = Hawk.get("hour_format", 0);

        if (hourFormat == 0) {
            mTvTimePattern.setText(getResources().getString(R.string.twenty_four_hour));
        } else if (hourFormat == 1) {
            mTvTimePattern.setText(getResources().getString(R.string.twelve_hour));
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
    }

    @OnClick({R.id.tv_back, R.id.ll_basic_info, R.id.ll_refuse_stranger, R.id.ll_fixed_pattern,
            R.id.ll_do_not_disturb, R.id.ll_voice_broadcast, R.id.rl_theme, R.id.rl_sos_setting, R.id.rl_ring_and_vibrate,
            R.id.ll_language, R.id.rl_time_zone, R.id.ll_time_pattern, R.id.rl_shortcut_key_setting, R.id.rl_light_control,
            R.id.rl_change_sim, R.id.rl_change_machine, R.id.rl_light, R.id.btn_unbind})
    public void onViewClicked(View view) {
        // Lazily created so it exists before the change-SIM case puts into it.
        if (mBundle == null)
            mBundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            //是否开启固话模式
            case R.id.ll_fixed_pattern:
                if (mFixedPatternDialog == null) {
                    mFixedPatternDialog = new MachineSettingDialog(context);
                }
                // The state is read from Hawk on every tap, so the switch opens showing the last
                // value written by initData or by onFinish.
                mFixedPatternDialog.show();
                mFixedPatternDialog.setDes(getResources().getString(R.string.fixed_pattern_tip));
                mFixedPatternDialog.setState(Hawk.get("is_open_fixed_pattern", false));
                // onOpen and onClose change the label and send fixedPhone as "1" or "0"; onFinish
                // writes the dialog's final state to the cache that showBack and the next tap
                // read.
                mFixedPatternDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        mTvFixedPattern.setText(getResources().getString(R.string.open));
                        setMachineSetting("fixedPhone", "1");
                    }

                    @Override
                    public void onClose() {
                        mTvFixedPattern.setText(getResources().getString(R.string.close));
                        setMachineSetting("fixedPhone", "0");
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        Hawk.put("is_open_fixed_pattern", isOpen);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            //语音播报
            case R.id.ll_voice_broadcast:
                if (mVoiceDialog == null) {
                    mVoiceDialog = new MachineSettingDialog(context);
                }
                mVoiceDialog.show();
                // Same pattern as fixed mode, with no description text and the isOpenVoice cache
                // key.
                mVoiceDialog.setState(Hawk.get("isOpenVoice", false));
                mVoiceDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        mTvVoiceBroadcast.setText(getResources().getString(R.string.open));
                        setMachineSetting("recordBroadcast", "1");
                    }

                    @Override
                    public void onClose() {
                        mTvVoiceBroadcast.setText(getResources().getString(R.string.close));
                        setMachineSetting("recordBroadcast", "0");
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        Hawk.put("isOpenVoice", isOpen);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            //更换手机号
            case R.id.rl_change_sim:
                // Tells CommonInputActivity which input flow to run; the value 400 is passed
                // unchanged.
                mBundle.putInt("flag", 400);
                startActivity(mBundle, CommonInputActivity.class);
                break;
            //更换机器
            case R.id.rl_change_machine:
                // The camera permission is requested before the scanner opens; if it is refused
                // only a message appears and nothing starts.
                new RxPermissions(MachineSettingActivity.this).request(Manifest.permission.CAMERA)
                        .subscribe(permission -> {
                            if(!permission){
                                showMessage("请授予相关权限");
                            }else {
                                // A fresh Bundle, so nothing from the shared bundle or mBundle
                                // goes to the scanner.
                                Bundle scanBundle = new Bundle();
                                scanBundle.putInt("tag", 1);
                                scanBundle.putInt("mFlag", 5015);
                                scanBundle.putInt("reset", 90001);
                                startActivity(scanBundle, ScanActivity.class);
                            }

                        });

                break;
            //补光灯控制
            case R.id.rl_light_control:
                // The sheet's preselected row comes from the last settings load. The listener is
                // replaced on each tap.
                sheet.showWindow(view);
                sheet.setListener(new ActionSheet.onLightSelect() {

                    @Override
                    public void lightSelect(int pos) {
                        // Converts the 0-based row back to the server's 1-based level: row 0 sends
                        // "1", row 2 sends "3". The cache keeps the 0-based row, as initData does.
                        setMachineSetting("brightnessCtl", String.valueOf(pos + 1));
                        Hawk.put("machine_light", pos);
                    }
                });
                break;
            //语言
            case R.id.ll_language:
                if (mLanguageDialog == null) {
                    mLanguageDialog = new UpdateInfoDialog(context);
                    // Only set at creation, but the dialog is reused, so the third button stays
                    // visible on every later tap.
                    mLanguageDialog.setEndVisible(true);
                }
                mLanguageDialog.show();
                // Button order fixes the mapping in the listener: top is simplified Chinese,
                // middle Traditional Chinese, end English.
                mLanguageDialog.setButtonText(getResources().getString(R.string.simplified_chinese),
                        getResources().getString(R.string.Traditional_Chinese),
                        getResources().getString(R.string.English));
                mLanguageDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        mTvLanguage.setText(getResources().getString(R.string.simplified_chinese));
                        // The label and cache change at once, before the request; if the request
                        // fails they keep the new value until the next reload.
                        Hawk.put("language", 0);
                        setMachineSetting("language", "zh_cn");
                    }

                    @Override
                    public void onMiddle() {
                        mTvLanguage.setText(getResources().getString(R.string.Traditional_Chinese));
                        Hawk.put("language", 1);
                        setMachineSetting("language", "zh_tw");
                    }

                    @Override
                    public void onEnd() {
                        mTvLanguage.setText(getResources().getString(R.string.English));
                        Hawk.put("language", 2);
                        setMachineSetting("language", "en");
                    }
                });
                break;
            //拒绝陌生人
            case R.id.ll_refuse_stranger:
                if (mRefuseStrangerDialog == null) {
                    mRefuseStrangerDialog = new MachineSettingDialog(context);
                }
                mRefuseStrangerDialog.show();
                mRefuseStrangerDialog.setDes(getResources().getString(R.string.refuse_stranger_tip));
                mRefuseStrangerDialog.setState(Hawk.get("is_open_refuse_stranger", false));
                mRefuseStrangerDialog.setOnMachineSettingListener(new MachineSettingDialog.OnMachineSettingListener() {
                    @Override
                    public void onOpen() {
                        // Here the request is sent before the label changes, the reverse of the
                        // other toggles; both happen synchronously in the same callback.
                        setMachineSetting("refusStrangers", "1");
                        mTvRefuseStranger.setText(getResources().getString(R.string.open));
                    }

                    @Override
                    public void onClose() {
                        setMachineSetting("refusStrangers", "0");
                        mTvRefuseStranger.setText(getResources().getString(R.string.close));
                    }

                    @Override
                    public void onFinish(boolean isOpen) {
                        Hawk.put("is_open_refuse_stranger", isOpen);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            //时间制式
            case R.id.ll_time_pattern:
                if (mTimeFormatDialog == null) {
                    mTimeFormatDialog = new UpdateInfoDialog(context);
                }
                mTimeFormatDialog.show();
                // Only two labels are passed, so onEnd is never triggered for this dialog and is
                // left empty.
                mTimeFormatDialog.setButtonText(getResources().getString(R.string.twenty_four_hour),
                        getResources().getString(R.string.twelve_hour));
                mTimeFormatDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        // Writes 0 for 24-hour, the same convention initData and showBack use,
                        // then sends the server string "24".
                        Hawk.put("hour_format", 0);
                        mTvTimePattern.setText(getResources().getString(R.string.twenty_four_hour));
                        setMachineSetting("timeFormat", "24");
                    }

                    @Override
                    public void onMiddle() {
                        Hawk.put("hour_format", 1);
                        mTvTimePattern.setText(getResources().getString(R.string.twelve_hour));
                        setMachineSetting("timeFormat", "12");
                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            //跳转sos设置
            case R.id.rl_sos_setting:
                // A null bundle is passed, so these screens start with no extras.
                startActivity(null, SOSSettingActivity.class);
                break;
            //跳转快捷键设置
            case R.id.rl_shortcut_key_setting:
                startActivity(null, KeySettingActivity.class);
                break;
            //跳转提示灯
            case R.id.rl_light:
                // cueLightDto and ringDto are still null if the settings have not loaded (yet),
                // and the screens need them: the settings load again, and the next tap opens.
                if (cueLightDto == null) {
                    initData();
                    break;
                }
                // The same "Dto" key is written before each navigation that uses it, so the target
                // always gets the value put just before startActivity.
                bundle.putSerializable("Dto", cueLightDto);
                startActivity(bundle, TipLightActivity.class);
                break;
            //跳转振铃设置
            case R.id.rl_ring_and_vibrate:
                if (ringDto == null) {
                    initData();
                    break;
                }
                // Same null guard as the tip-light case: with no ring data yet the tap only
                // reloads settings.
                bundle.putSerializable("Dto", ringDto);
                startActivity(bundle, RingVibrateActivity.class);
                break;
            //勿扰模式
            case R.id.ll_do_not_disturb:
                startActivity(null, DoNotDisturbActivity.class);
                break;
            //换肤
            case R.id.rl_theme:
                // May pass null if settings have not loaded yet.
                bundle.putString("theme", theme);
                startActivity(bundle, ThemeActivity.class);
                break;
            //机器解绑
            case R.id.btn_unbind:
                // Unbinding needs the device topic first, so the tap only starts that lookup; the
                // confirmation dialog appears after it returns.
                getDeviceTopic();
                break;
            //机器基础信息
            case R.id.ll_basic_info:
                // No null guard: deviceDto may be null here if no response with device info has
                // arrived.
                bundle.putSerializable("Dto", deviceDto);
                startActivity(bundle, BasicInfoActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Requests friend detail for the current deviceId with type argument 2, only to read its
     * device topic. On success, showAlert receives the topic; on failure, no dialog is shown.
     */
    private void getDeviceTopic() {
        showLoadingDialog();
        api.getFriendDetailInfo(deviceId, 2).compose(applySchedulers()).subscribe(new RequestCallBack<FriendDetailInfoDto>() {
            @Override
            public void success(FriendDetailInfoDto response) {
                dismissLoadingDialog();
                // The response is used without a null check, unlike the settings response in
                // initData.
                showAlert(response.getDeviceTopic());
            }

            @Override
            public void fail(int errCode, String message) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context,message,errCode);
            }
        });
    }

    /**
     * Shows the unbind confirmation and, once the user confirms, sends the unbind request. The
     * topic is captured so the matching cache entry can be removed afterwards.
     */
    private void showAlert(final String deviceTopic) {
        final UnBindDialogFragment dialogFragment = new UnBindDialogFragment(context);
        dialogFragment.show();
        dialogFragment.setListernr(() -> {
            showLoadingDialog();
            api.unBindMachine().compose(context.applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
                @Override
                public void success(EmptyDto response) {
                    dismissLoadingDialog();
                    dialogFragment.dismiss();
                    // The key joins topic and user id with "-": topic "abc" and user id 7 give
                    // "abc-7". Deleting it leaves that entry out of Hawk for this account.
                    Hawk.delete(deviceTopic + "-" + Hawk.get(Contanst.APPUSERID));
                    LogUtil.e("Remove", deviceTopic + "-" + Hawk.get(Contanst.APPUSERID));
                    // Posts UPDATEMINE so listening screens refresh, then closes this screen,
                    // since its device is no longer bound.
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMINE));
                    finish();
                }

                @Override
                public void fail(int errCode, String errStr) {
                    dismissLoadingDialog();
                    OfflineUtil.dealOffline(context,errStr,errCode);
                }
            });


        });
    }


    /**
     * Sends one setting as a key/value string pair. It only shows and hides the loading dialog.
     * Labels and cache are updated by the callers, so a failed request does not restore them.
     */
    private void setMachineSetting(String key, String value) {
        showLoadingDialog();
        api.setMachineSetting(key, value).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and @OnClick handler after the base class's onCreate has
        // returned.
        ButterKnife.bind(this);
    }
}
