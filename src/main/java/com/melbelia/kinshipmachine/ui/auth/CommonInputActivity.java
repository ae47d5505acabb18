/*
 * One input screen serves several tasks, chosen by the integer "flag" from the launching bundle.
 * 100 checks a family phone number, 200 and 300 rename a user through two different APIs, 400
 * binds a new SIM phone number, and any other value binds a device by its number. init adapts the
 * label, hint, input type and button text to the mode. onViewClicked validates the text and sends
 * it to the matching request method. Each request runs through applySchedulers and a
 * RequestCallBack, and failures go to OfflineUtil.dealOffline.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.ui.mine.MachineSettingActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 通用输入框类.
 */
public class CommonInputActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.btn_bind)
    BGButton mBtnBind;
    //标记
    private int mFlag;
    /**
     * Text captured on the last button press. The request methods and their success callbacks read
     * this field rather than the EditText, so the rename result returns exactly the name that was
     * sent.
     */
    private String mContent;
    /**
     * Created on the first click and then reused. bind() puts flag 100 in it before starting the
     * next screen.
     */
    private Bundle mBundle;
    /**
     * Used only by the flag-300 rename; flag 200 goes through machineApi instead.
     */
    private PersonCenterApi mApi = Http.http.createApi(PersonCenterApi.class);
/**
 * When it equals 90001, the device-number mode calls changeBinding instead of bind.
 */
private int reset;//90001 重置标记
    @Override
    protected void onGetBundle(Bundle bundle) {
        // If the bundle is missing, mFlag and reset stay 0. A flag of 0 falls into the
        // device-number branch in both init and onViewClicked.
        if (bundle != null) {
        mFlag = bundle.getInt("flag");
        reset = bundle.getInt("reset");
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_common_input;

    }

    /**
     * Serves the SIM rebind for flag 400 and the flag-200 rename.
     */
    private MachineApi machineApi = Http.http.createApi(MachineApi.class);

    @Override
    protected void init(Bundle savedInstanceState) {
        if (mFlag == 100) {//绑定手机号
            mTvContent.setText(context.getResources().getString(R.string.perfect_family_info));
            mEtContent.setHint(getResources().getString(R.string.input_family_phone));
            // Caps entry at 11 characters; setFilters replaces the whole filter array on the
            // field.
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            mEtContent.setFilters(filters);
            mEtContent.setInputType(InputType.TYPE_CLASS_PHONE);
            mBtnBind.setText(getResources().getString(R.string.verify));
        } else if (mFlag == 200 || mFlag == 300){//修改用户姓名  和     创建设备的时候输入姓名
            mTvContent.setText(R.string.chang_name);
            mEtContent.setHint(R.string.input_name);
            mBtnBind.setText(getResources().getString(R.string.confirm));
        } else if (mFlag == 400) { // 更换绑定手机号,重新绑定sim
            mTvContent.setText(context.getResources().getString(R.string.change_sim));
            mEtContent.setHint(getResources().getString(R.string.input_new_phone_number));
            mEtContent.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            mEtContent.setFilters(filters);
            mBtnBind.setText(getResources().getString(R.string.verify));

        } else {
            mTvContent.setText(context.getResources().getString(R.string.perfect_family_info));
            mEtContent.setHint(getResources().getString(R.string.input_family_id));
            mEtContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            mBtnBind.setText(getResources().getString(R.string.bind));
        }

    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.btn_bind, R.id.tv_back})
    public void onViewClicked(View view) {
        // Lazy creation keeps one Bundle across repeated clicks on this screen.
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.btn_bind:
                // Copied into mContent here so the request and its callback use the value as it
                // was when the button was pressed.
                mContent = mEtContent.getText().toString();
                // Empty input only shows a message matching the mode and sends no request.
                if (CheckUtil.isNull(mContent)) {
                    if(mFlag == 100){
                        showMessage(getString(R.string.mobile_not_empty));
                    }else if(mFlag == 200||mFlag == 300){
                        showMessage(getString(R.string.name_not_empty));
                    }else if(mFlag == 400){
                        showMessage(getString(R.string.sim_not_empty));
                    }else {
                        showMessage(getString(R.string.id_not_empty));
                    }
                } else {
                    if (mFlag == 100) {//绑定手机号
                        // The field is re-read for the mobile checks. checkPhone runs only after
                        // CheckUtil.isMobileCorrect accepts the number, and it then sends
                        // mContent.
                        if (CheckUtil.isNull(mEtContent.getText().toString())) {
                            showMessage(getString(R.string.mobile_not_empty));
                            return;
                        }
                        if (!CheckUtil.isMobileCorrect(mEtContent.getText().toString())) {
                            showMessage(getString(R.string.please_check_mobile_right));
                            return;
                        }
                        checkPhone();
                    } else if (mFlag == 200||mFlag == 300) {//供操作修改姓名和设备绑定使用(修改姓名)
                        //修改用户姓名
                        updateUserName(mFlag);
                    } else if (mFlag == 400) { // 更换绑定手机号
                        if (CheckUtil.isNull(mEtContent.getText().toString())) {
                            showMessage(getString(R.string.mobile_not_empty));
                            return;
                        }
                        if (!CheckUtil.isMobileCorrect(mEtContent.getText().toString())) {
                            showMessage(getString(R.string.please_check_mobile_right));
                            return;
                        }
                        // Passes the freshly read field text, which has already passed the same
                        // mobile checks as flag 100.
                        bindNewSIM(mEtContent.getText().toString());
                    }
                    else  {//供设备绑定使用
                        // 90001 in "reset" selects changeBinding; any other value, including a
                        // missing key (0), selects a first-time bind.
                        if (reset == 90001) {
                            changeBinding(mContent);
                        } else {
                            bind();
                        }

                    }
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the device number to changBinding. On success it shows a dialog asking about the data,
     * and confirm calls transData(1) while cancel calls transData(0). The builder is created
     * before the request so the success callback can fill and show it. This screen is finished
     * only later, by transData's success path.
     */
    private void changeBinding(String deviceNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Http.http.createApi(AuthApi.class)
                .changBinding(deviceNo)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        builder.setMessage(R.string.data_trans);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                transData(1);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                transData(0);
                            }
                        });
                        builder.show();

                    }

                    @Override
                    public void fail(int errCode, String message) {
                        // Shows the error through OfflineUtil; the screen stays open so the number
                        // can be retried.
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });
    }

    /**
     * Reports the dialog answer (1 or 0) to agreeCopyData. Either answer leads to the same success
     * handling: close the settings screen held in MachineSettingActivity.lastActivity, post
     * UPDATESETTING, finish any ScanActivity through AppManager, and then finish this screen.
     */
    private void transData(int agree) {
        Http.http.createApi(AuthApi.class)
                .agreeCopyData(agree)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        if (MachineSettingActivity.lastActivity!=null){
                            MachineSettingActivity.lastActivity.finish();
                        }
                        // Listeners for UPDATESETTING refresh their settings data after the
                        // rebinding.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        AppManager.get().finishActivityOnlyWithClsActivity(ScanActivity.class);
                        showMessage(getString(R.string.bind_succeed));
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });
    }

    /**
     * Sends the validated phone number to resetSIM. Both events are posted before finish so the
     * settings and friend list screens refresh.
     */
    private void bindNewSIM(String phone) {
        machineApi.resetSIM(phone)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        showMessage(getString(R.string.reset_succeed));
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }

    /**
     * Shows the loading dialog, then sends mContent through machineApi for 200 or mApi for 300.
     * Both paths return the new name to the caller as the "username" extra with RESULT_OK and
     * close this screen. onViewClicked calls this only with 200 or 300.
     */
    private void updateUserName(int flag) {
        showLoadingDialog();
        switch (flag) {
            case 200:
                machineApi.updateUserName(mContent)
                        .compose(applySchedulers())
                        .subscribe(new RequestCallBack<EmptyDto>() {
                            @Override
                            public void success(EmptyDto response) {
                                dismissLoadingDialog();
                                Intent intent = new Intent();
                                intent.putExtra("username", mContent);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void fail(int errCode, String errStr) {
                                dismissLoadingDialog();
                                OfflineUtil.dealOffline(context,errStr,errCode);
                            }
                        });
                break;
            case 300:
                // Same result handling as case 200; only the API object differs.
                mApi.updateUserName(mContent)
                        .compose(context.applySchedulers())
                        .subscribe(new RequestCallBack<EmptyDto>() {
                            @Override
                            public void success(EmptyDto response) {
                                dismissLoadingDialog();
                                Intent intent = new Intent();
                                intent.putExtra("username", mContent);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void fail(int errCode, String errStr) {
                                dismissLoadingDialog();
                                OfflineUtil.dealOffline(context,errStr,errCode);
                            }
                        });
                break;
        }
    }

    /**
     * Binds the device number held in mContent. On success it closes the settings and scan screens
     * held in their static lastActivity fields and posts UPDATEMINE. It then opens a new instance
     * of this activity with flag 100, so the user next enters a family phone number.
     */
    private void bind() {
        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .binding(mContent)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        showMessage(getString(R.string.bind_succeed));
                        mBundle.putInt("flag", 100);//输入成功跳转成功加完善用户数据  标记100是完善个人信息
                        if (MachineSettingActivity.lastActivity != null) {
                            MachineSettingActivity.lastActivity.finish();
                        }
                        if (ScanActivity.lastActivity != null) {
                            ScanActivity.lastActivity.finish();
                        }
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMINE));
                        // The new instance's bundle has only "flag", so its reset reads as 0.
                        startActivity(mBundle, CommonInputActivity.class);
                        finish();

                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }
    //校验手机号是否合法
    private void checkPhone() {
        // Sends mContent, already checked locally, to the checkPhone endpoint. On success it opens
        // PerfectUserInfoActivity with tag 1 and closes this screen; on failure the screen stays
        // for another try.
        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .checkPhone(mContent)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", 1);
                        startActivity(bundle, PerfectUserInfoActivity.class);
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }
}
