/*
 * Signs up a new account from a phone number, password and verification code, sent together with
 * the dialling prefix shown on screen. The prefix comes from PickNewTelPrxActivity, which is
 * started with request code 500 when the prefix row is tapped and read back in onActivityResult. A
 * code can be requested through getCode, which also starts a 60-second countdown on the button, or
 * through getMsgByCall. Every request shows the loading dialog and dismisses it on both success
 * and failure. After a successful register call, the session id and phone are stored with Hawk and
 * PerfectUserInfoActivity opens.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dto.CountryDto;
import com.melbelia.kinshipmachine.dto.LoginDto;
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

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.iv_eye)
    ImageView mIvEye;
    @BindView(R.id.btn_get_code)
    BGButton mBtnGetCode;
    @BindView(R.id.btn_register)
    BGButton btnRegister;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_country)
    TextView tvCountry;
    @BindView(R.id.tv_prx_number)
    TextView tvPrxNumber;
    @BindView(R.id.rl_pick)
    RelativeLayout rlPick;
    @BindView(R.id.tv_voice)
    TextView tvVoice;
    private String mPhoneNumber;
    private String mPwd;
    private String mCode;
    private boolean isShowPwd;
    private AuthApi mAuthApi = Http.http.createApi(AuthApi.class);
    /**
     * Countdown start value; with take(mCount + 1) the button shows 61 values, from 60 down to 0.
     */
    private int mCount = 60;
    /**
     * The running countdown, stopped when the screen is destroyed.
     */
    private Disposable mCountDisposable;

    @Override
    protected int getViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.perfect_user_info));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500 has to match the request code passed to startForResult in initListener, or the
        // picked country is never applied.
        if (requestCode == 500) {
            if (data != null) {
                // The "country" key matches the extra that PickNewTelPrxActivity puts before
                // calling finishResult.
                CountryDto dto = (CountryDto) data.getExtras().getSerializable("country");
                if (!CheckUtil.isNull(dto)) {
                    tvCountry.setText(dto.getName());
                    tvPrxNumber.setText(dto.getCode());
                }
            }
        }
    }

    @Override
    protected void initListener() {
        rlPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bundle is passed; the picker only needs the request code so that its result
                // comes back here.
                startForResult(null, 500, PickNewTelPrxActivity.class);
            }
        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.btn_register, R.id.iv_eye, R.id.btn_get_code, R.id.tv_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_register:
                // The checks run in a fixed order: phone empty, phone format, password empty,
                // password length, code empty. The first one that fails shows its message and
                // returns without sending anything.
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                    return;
                }
                if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                    return;
                }
                mPwd = mEtPwd.getText().toString();
                if (CheckUtil.isNull(mPwd)) {
                    showMessage(getResources().getString(R.string.pwd_can_not_be_null));
                    return;
                }
                // The length must be 6 to 16 characters inclusive: a 5-character password is
                // rejected and a 16-character one is accepted.
                if (!(mEtPwd.getText().length() >= 6 && mEtPwd.getText().length() <= 16)) {
                    showMessage(getString(R.string.input_your_pwd_correctly));
                    return;
                }

                mCode = mEtCode.getText().toString();
                if (CheckUtil.isNull(mCode)) {
                    showMessage(getResources().getString(R.string.code_can_not_be_null));
                    return;
                }
                register();
                break;
            case R.id.iv_eye:
                if (isShowPwd) {
                    //隐藏密码
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_20);
                    isShowPwd = false;
                } else {
                    //显示密码
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_19);
                    isShowPwd = true;
                }
                //密码切换后将EditText光标置于末尾
                mEtPwd.setSelection(mEtPwd.getText().toString().length());
                // Changing the input type can switch the field to a monospace face, so the default
                // face is reset to keep both modes looking alike.
                mEtPwd.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.btn_get_code:
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                    return;
                }
                if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                    return;
                }
                // The countdown starts at once, without waiting for getCode to report success or
                // failure.
                getCode();
                startCount();
                break;
            case R.id.tv_voice:
                // Uses the same two phone checks as btn_get_code, but goes through getMsgByCall
                // and starts no countdown.
                mPhoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                    return;
                }
                if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                    return;
                }
                getMsgByCall(mPhoneNumber,0);
                break;
        }
    }

    private void getMsgByCall(String phone,int msgType) {
        showLoadingDialog();
        mAuthApi.getMsgByCall(phone,msgType)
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
                        // Failures are handed to OfflineUtil.dealOffline with both the message and
                        // the error code instead of being shown directly.
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    private void register() {
        showLoadingDialog();
        // Besides the validated fields, the request sends the fixed platform string "android" and
        // the prefix text currently shown in tvPrxNumber.
        mAuthApi.register(mPhoneNumber, mPwd, mCode, "android",tvPrxNumber.getText().toString())
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<LoginDto>() {
                    @Override
                    public void success(LoginDto response) {
                        dismissLoadingDialog();
                        // A null response still closes the loading dialog, but nothing is stored
                        // and no navigation happens.
                        if(response!=null){
                            // The phone number is stored twice, under "phone" and under
                            // Contanst.APPUSERID, next to the session id under "user_session".
                            Hawk.put("user_session", response.getSessionId());
                            Hawk.put("phone", response.getPhone());
                            Hawk.put(Contanst.APPUSERID,response.getPhone());
                            startActivity(null, PerfectUserInfoActivity.class);
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    private void getCode() {
        showLoadingDialog();
        // The prefix is read from the on-screen label, so it reflects the last country picked, or
        // the label's initial text if none was picked.
        mAuthApi.getCode(mPhoneNumber, 0,tvPrxNumber.getText().toString())
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    private void startCount() {
        // interval(0, 1, SECONDS) emits 0, 1, 2, ... once a second with no initial delay, and take
        // cuts the stream off after 61 items, at which point it completes.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(mCount + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the elapsed tick count into seconds left: tick 0 gives 60, tick 60
                        // gives 0.
                        return mCount - aLong;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mBtnGetCode.setEnabled(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCountDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Shows the remaining seconds followed by the R.string.s suffix, for
                        // example 60 followed by that suffix.
                        mBtnGetCode.setText(aLong + getResources().getString(R.string.s));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // After the last tick, the counter is reset and the button gets its
                        // original label back and becomes clickable again.
                        mCount = 60;
                        mBtnGetCode.setText(getResources().getString(R.string.get_code));
                        mBtnGetCode.setEnabled(true);
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops any running countdown, so no further ticks try to update the button
        // after the screen is gone.
        if (mCountDisposable != null) {
            mCountDisposable.dispose();
        }
        super.onDestroy();
    }
}
