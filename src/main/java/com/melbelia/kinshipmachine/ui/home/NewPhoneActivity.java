/*
 * Changes the account's phone number through AuthApi in two steps: a verification code is
 * requested for the typed number, then setNewPhone is submitted with that number and the code. The
 * country prefix shown in tvPrxNumber comes from PickNewTelPrxActivity, which is started for
 * result with request code 500. That prefix is sent along with each code request. A successful
 * code request starts a 60-second countdown on the get-code button. A successful change stores the
 * number in Hawk under "phone" and returns to a new MainActivity.
 */
package com.melbelia.kinshipmachine.ui.home;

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
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.PickNewTelPrxActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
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

import java.util.concurrent.TimeUnit;

public class NewPhoneActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.btn_get_code)
    BGButton mBtnGetCode;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.btn_finish)
    BGButton mBtnFinish;
    @BindView(R.id.tv_country)
    TextView tvCountry;
    @BindView(R.id.tv_prx_number)
    TextView tvPrxNumber;
    @BindView(R.id.rl_pick)
    RelativeLayout rlPick;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Length of the countdown in seconds. startCount reads it to size the timer, and onComplete
     * sets it back to 60.
     */
    private int mCount = 60;
    /**
     * Held so that onDestroy can stop a countdown that is still running.
     */
    private Disposable mCountDisposable;


    @Override
    protected int getViewId() {
        return R.layout.activity_new_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.change_account));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }


    @OnClick({R.id.tv_back, R.id.btn_finish, R.id.btn_get_code, R.id.rl_pick})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_finish:
                // Checks run in order: empty number, then number format, then empty code. The
                // first failure shows its message and returns. The code's own format is not
                // checked here.
                String mobile = mEtPhone.getText().toString();
                String code = mEtCode.getText().toString();
                if (CheckUtil.isNull(mobile)) {
                    showMessage(getString(R.string.mobile_not_empty));
                    return;
                } else if (!CheckUtil.isMobileCorrect(mobile)) {
                    showMessage(getString(R.string.please_check_mobile_right));
                    return;
                } else if (CheckUtil.isNull(code)) {
                    showMessage(getString(R.string.code_can_not_be_null));
                    return;
                } else {
                    changePhone(mobile, code);
                }
                break;
            case R.id.btn_get_code:
                //获取验证码
                String phone = mEtPhone.getText().toString();
                if (CheckUtil.isNull(phone)) {
                    showMessage(getString(R.string.mobile_not_empty));
                    return;
                } else if (!CheckUtil.isMobileCorrect(phone)) {
                    showMessage(getString(R.string.please_check_mobile_right));
                    return;
                } else {
                    // The country prefix text is sent with the number, so whatever the picker last
                    // set is what the server receives.
                    Http.http.createApi(AuthApi.class)
                            .getCode(phone, 0,tvPrxNumber.getText().toString())
                            .compose(applySchedulers())
                            .subscribe(new RequestCallBack<EmptyDto>() {
                                @Override
                                public void success(EmptyDto response) {
                                    // The countdown starts only after the server accepts the
                                    // request, so a failed request leaves the button enabled for
                                    // another try.
                                    startCount();
                                }

                                @Override
                                public void fail(int errCode, String message) {
                                    OfflineUtil.dealOffline(context, message, errCode);
                                    dismissLoadingDialog();
                                }

                            });
                }
                break;
            case R.id.rl_pick:
                // 500 is the request code that onActivityResult matches on. No extras are passed
                // to the picker.
                startForResult(null, 500, PickNewTelPrxActivity.class);
                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example when the picker is left with back, keeps the current
        // country and prefix.
        if (requestCode == 500 && data != null) {
            // The picker returns a Serializable CountryDto under "country". Its name and code
            // replace the displayed country and prefix.
            CountryDto dto = (CountryDto) data.getExtras().getSerializable("country");
            if (!CheckUtil.isNull(dto)) {
                tvCountry.setText(dto.getName());
                tvPrxNumber.setText(dto.getCode());
            }
        }

    }

    /**
     * Submits the new number with the entered code. The number is stored in Hawk only after the
     * server reports success.
     */
    private void changePhone(String mobile, String code) {
        Http.http.createApi(AuthApi.class)
                .setNewPhone(mobile, code)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        showMessage(getString(R.string.succeed));
                        Hawk.put("phone", mobile);
                        // Goes through AppManager for MainActivity and then starts MainActivity
                        // again, so the user lands on the main screen after the change.
                        AppManager.get().finishActivityOnlyWithClsActivity(MainActivity.class);
                        startActivity(null, MainActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        // On failure, errCode and message are passed to OfflineUtil. The user
                        // stays here to edit the input and retry.
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    /**
     * Runs the resend countdown. interval(0, 1s) emits 0, 1, 2… starting at once, and take(mCount
     * + 1) keeps 61 ticks. The map turns each tick into mCount - tick, so with mCount 60 the
     * button reads 60, 59 … 0 over 60 seconds before onComplete runs.
     */
    private void startCount() {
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
                        // doOnSubscribe disables the button as soon as the timer is subscribed,
                        // before the first tick. This stops a second code request during the
                        // countdown.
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
                        mBtnGetCode.setText(aLong + getResources().getString(R.string.s));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only logs, so the button is not re-enabled on this path.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // mCount is not changed anywhere else here, so this keeps the next
                        // countdown at 60 seconds.
                        mCount = 60;
                        mBtnGetCode.setText(getResources().getString(R.string.get_code));
                        mBtnGetCode.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's views.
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
