/*
 * Runs password recovery. The user picks a country prefix, enters a phone number and gets a
 * verification code, either by SMS with a 60-second countdown before the button works again, or by
 * voice call; the code and a new password are then submitted. The prefix and country name start
 * from the Hawk keys "prex" and "prex_country", and the picker's result replaces them. Every
 * button re-reads and validates the phone number before sending anything. The countdown
 * subscription is kept in mCountDisposable so onDestroy can stop it.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dto.CountryDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * description: 找回密码.
 */
public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.btn_get_code)
    BGButton mBtnGetCode;
    @BindView(R.id.btn_confirm)
    BGButton mBtnConfirm;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_voice)
    TextView mTvVoice;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_pick)
    RelativeLayout rlPick;
    @BindView(R.id.tv_country)
    TextView tvCountry;
    @BindView(R.id.tv_prx_number)
    TextView tvPrxNumber;

    @BindView(R.id.tv_back)
    TextView tvBack;

    //验证码
    private String mCode;
    //新密码
    private String mNewPswd;
    //手机号码
    private String mPhoneNumber;

    /**
     * Shared by getCode and getMsgByCall; forgetPassword creates its own AuthApi instance per
     * call.
     */
    private AuthApi mAuthApi = Http.http.createApi(AuthApi.class);
    //点击获取验证码后,倒计时(秒)
    private int mCount = 60;
    //倒计时,页面销毁时停止
    private Disposable mCountDisposable;


    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected int getViewId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.find_back_password));
        // The prefix shown here is the one getCode sends, so choosing another country below
        // changes the prefix the code request uses.
        tvPrxNumber.setText((CharSequence) Hawk.get("prex"));
        tvCountry.setText((CharSequence) Hawk.get("prex_country"));
    }

    @Override
    protected void initListener() {

        rlPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 500 is the value onActivityResult matches to read the chosen
                // country.
                startForResult(null, 500, PickNewTelPrxActivity.class);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            // When the picker returns no data, the current prefix and country are kept.
            if (data == null) {
                return;
            }
            // Reads the CountryDto stored under the "country" extra; its name and code replace the
            // displayed country and prefix.
            CountryDto countryDto = (CountryDto) data.getExtras().getSerializable("country");

            if (!CheckUtil.isNull(countryDto)) {
                tvCountry.setText(countryDto.getName());
                tvPrxNumber.setText(countryDto.getCode());
            }
        }
    }


    @OnClick({R.id.btn_get_code, R.id.btn_confirm, R.id.tv_back,R.id.tv_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                // The phone number is re-read on every press, so each request uses whatever is in
                // the field at that moment.
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                } else if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                } else {
                    // The countdown starts as soon as the request is sent, whatever its result,
                    // and disables the button until it completes.
                    getCode();
                    startCount();
                }
                break;
            case R.id.btn_confirm:
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                } else if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                } else {
                    // Code and password are read only after the phone passes both checks.
                    mCode = mEtCode.getText().toString();
                    mNewPswd = etPwd.getText().toString();
                    if (CheckUtil.isNull(mCode)) {
                        showMessage(getResources().getString(R.string.code_can_not_be_null));
                    } else {
                        if (CheckUtil.isNull(mNewPswd)) {
                            showMessage(getString(R.string.pwd_can_not_be_null));
                        } else {
                            // Length must be 6 to 16 inclusive. For example, 5 or 17 characters
                            // show the format message and send nothing.
                            if (mNewPswd.length() >= 6 && mNewPswd.length() <= 16) {
                                forgetPassword();
                            } else {
                                showMessage(getString(R.string.input_your_pwd_correctly));
                            }
                        }
                    }
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_voice:
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                } else if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                } else {
                    // Uses the same number checks as the SMS button, with message type 1.
                    getMsgByCall(mPhoneNumber, 1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks the server to deliver the code by a voice call. Success only shows a message; the SMS
     * countdown is not started here.
     */
    private void getMsgByCall(String phoneNumber, int msgType) {
        showLoadingDialog();
        mAuthApi.getMsgByCall(phoneNumber, msgType)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        showMessage(getString(R.string.succeed));
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });
    }

    private void forgetPassword() {
        // Starts at 1. The stored "lan" value 简体中文 maps to 1, ENGLISH maps to 2, and anything else
        // keeps 1; a missing key falls back to 简体中文.
        int langtype = 1;
        String lan = "" + Hawk.get("lan", "简体中文");
        switch (lan) {
            case "简体中文":
                langtype = 1;
                break;
            case "ENGLISH":
                langtype = 2;
                break;
            default:
                break;
        }
        // Sends phone, code, new password and language type. Success closes the screen. Failure
        // shows a fixed message rather than the server's message, and the entered data stays for
        // correction.
        Http.http.createApi(AuthApi.class)
                .forgetPass(mPhoneNumber, mCode, mNewPswd, langtype)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        showMessage(getString(R.string.modify_success));
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        showMessage(getString(R.string.modify_failure));
                    }
                });
    }

    /**
     * 开始倒计时.
     */
    private void startCount() {
        // interval emits 0, 1, 2, … once a second, starting immediately. take(mCount + 1) keeps 61
        // values, and map turns them into 60, 59, …, 0, so the button counts from 60s down to 0s
        // before onComplete restores it. Results are observed on the main thread because they
        // change the button.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(mCount + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return mCount - aLong;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Disabling the button at subscription prevents a second countdown from
                        // starting while one is running.
                        mBtnGetCode.setEnabled(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can stop the timer.
                        mCountDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        mBtnGetCode.setText(aLong + getResources().getString(R.string.s));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // map reads mCount on every emission, so it is set back to 60 here for the
                        // next countdown.
                        mCount = 60;
                        mBtnGetCode.setText(getResources().getString(R.string.get_code));
                        mBtnGetCode.setEnabled(true);
                    }
                });
    }

    //获取验证码.
    private void getCode() {
        showLoadingDialog();
        // Sends the phone number, type 1 and the prefix currently shown on screen.
        mAuthApi.getCode(mPhoneNumber,1,tvPrxNumber.getText().toString())
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // Shows the server's error text directly; the countdown already started
                        // keeps running.
                        showMessage(errStr);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity after the base
        // setup.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested. Disposing stops the interval so its callbacks do
        // not update views after the activity is destroyed.
        if (mCountDisposable != null) {
            mCountDisposable.dispose();
        }
        super.onDestroy();
    }
}
