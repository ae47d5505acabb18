/*
 * Resets the account password with an SMS code. The phone field is pre-filled from Hawk's "phone"
 * entry. "Get code" checks the number, calls AuthApi.getCode and starts a countdown that keeps the
 * button disabled until it finishes. "Finish" checks the phone, the code and a 6 to 16 character
 * password, then calls resetPsw. A successful reset clears the login flag and returns to the login
 * screen. The eye icon switches the password between hidden and visible, and onDestroy disposes
 * the countdown subscription.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dialog.ConfirmDialog;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ModifyPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.btn_finish)
    BGButton mBtnFinish;
    @BindView(R.id.iv_eye)
    ImageView mIvEye;
    @BindView(R.id.btn_get_code)
    BGButton mBtnGetCode;
    @BindView(R.id.et_phone)
    TextView mEtPhone;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;

    /**
     * This is the countdown start in seconds. onComplete sets it back to 60 so the next countdown
     * starts from the same value.
     */
    private int mCount = 60;
    /**
     * This is kept so onDestroy can stop a countdown that is still running.
     */
    private Disposable mCountDisposable;
    /**
     * It starts false, which matches the password field being hidden at first.
     */
    private boolean isShowPwd;
    private ConfirmDialog mConfirmDialog;

    @Override
    protected int getViewId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(R.string.reset_password);
        mEtPhone.setText((CharSequence) Hawk.get("phone"));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.iv_eye, R.id.btn_finish, R.id.btn_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                String phone = mEtPhone.getText().toString();
                if (CheckUtil.isNull(phone)) {
                    showMessage(getString(R.string.please_input_phone_number));
                    return;
                } else if (!CheckUtil.isMobileCorrect(phone)) {
                    showMessage(getString(R.string.input_correctly_number));
                    return;
                }
                String code = mEtCode.getText().toString();
                if (CheckUtil.isNull(code)) {
                    showMessage(getString(R.string.code_can_not_be_null));
                    return;
                }
                String pswd = mEtPwd.getText().toString();
                if (CheckUtil.isNull(pswd)) {
                    showMessage(getString(R.string.new_pwd_can_not_be_null));
                    return;
                }

                // The password length must be from 6 to 16 inclusive. For example, 5 characters
                // are rejected and 16 are accepted.
                if (pswd.length() < 6 || pswd.length() > 16) {
                    showMessage(getString(R.string.input_new_your_pwd_correctly));
                    return;
                }
                resetPsw(phone, code, pswd);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_eye:
                if (isShowPwd) {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_20);
                    isShowPwd = false;
                } else {
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_19);
                    isShowPwd = true;
                }
                // Changing the input type to a password variation switches the field to a
                // monospace typeface, so the default typeface is set again after each toggle.
                mEtPwd.setTypeface(Typeface.DEFAULT);
                // This puts the cursor back at the end of the text after the input type changes.
                mEtPwd.setSelection(mEtPwd.getText().length());
                break;
            case R.id.btn_get_code:
                String mobile = mEtPhone.getText().toString();
                if (CheckUtil.isNull(mobile)) {
                    showMessage(getString(R.string.please_input_phone_number));
                    return;
                }

                if (!CheckUtil.isMobileCorrect(mobile)) {
                    showMessage(getString(R.string.input_correctly_number));
                    return;
                }

                // The countdown starts right after the request is sent, whatever the request's
                // result turns out to be.
                getCode(mobile);

                // interval(0, 1s) emits 0, 1, 2 and so on, starting at once. take(61) keeps 61
                // values, and map turns them into 60 down to 0, so the label counts from 60 to 0
                // over about 60 seconds and then completes.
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
                                // This runs when the subscription starts, before the first tick,
                                // so a second tap cannot start another countdown.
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
                                // The label shows the remaining seconds followed by the R.string.s
                                // suffix, for example "60" plus that suffix.
                                mBtnGetCode.setText(aLong + getResources().getString(R.string.s));
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                                // When the countdown completes, the start value is reset, the
                                // original label comes back and the button is enabled again.
                                mCount = 60;
                                mBtnGetCode.setText(getResources().getString(R.string.get_code));
                                mBtnGetCode.setEnabled(true);
                            }
                        });
                break;
        }

    }

    private void getCode(String mobile) {
        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .getCode(mobile, 1, Hawk.get("prex"))
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        showMessage(message);
                    }
                });
    }

    private void resetPsw(String phone, String code, String pswd) {
        // The phone, code and new password are sent together in a single map.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", pswd);
        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .resetPsw(map)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        showMessage(getString(R.string.succeed));
                        // The user must log in again with the new password: the login flag is
                        // cleared, all activities are finished and the login screen is opened.
                        Hawk.put("is_login", false);
                        AppManager.get().finishAllActivity();
                        startActivity(null, LoginActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        showMessage(message);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This binds the @BindView fields and @OnClick handlers to this activity's views.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (mCountDisposable != null) {
            mCountDisposable.dispose();
        }
    }
}
