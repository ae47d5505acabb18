/*
 * Lets the user confirm the stored phone number with a code before changing it. The number saved
 * under "phone" in Hawk is shown, the get-code button asks the server to send a code and then
 * starts a countdown, and the next button checks the entered code with the server. A verified code
 * opens NewPhoneActivity and closes this screen. The countdown's subscription is kept in a field
 * so onDestroy can stop it, and the button stays disabled while the countdown runs.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dialog.VerifyDialog;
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

public class ChangeAccountActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.btn_get_code)
    BGButton mBtnGetCode;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.btn_next)
    BGButton mBtnNext;

    /**
     * Length of the resend countdown in seconds. startCount reads it both for the number of ticks
     * and for the value shown, and onComplete sets it back to 60.
     */
    private int mCount = 60;
    /**
     * Held so onDestroy can cancel a countdown that is still running; it stays null until the
     * first countdown subscribes.
     */
    private Disposable mCountDisposable;
    private VerifyDialog mVerifyDialog;
    @Override
    protected int getViewId() {
        return R.layout.activity_change_account;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        mTvContent.setText(context.getResources().getString(R.string.change_account));
        // Shows the number stored under "phone"; both buttons later read it back from this view
        // rather than from Hawk.
        mTvPhone.setText((CharSequence) Hawk.get("phone"));
    }

    @Override
    protected void initListener() {
    }


    @OnClick({R.id.tv_back, R.id.btn_get_code, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_get_code:
                String phone = mTvPhone.getText().toString();
                showLoadingDialog();
                // The second argument is passed as 1, and the stored "prex" value goes along with
                // the number. The countdown starts only after the server reports success, so a
                // failed request leaves the button enabled.
                Http.http.createApi(AuthApi.class)
                        .getCode(phone, 1, Hawk.get("prex"))
                        .compose(applySchedulers())
                        .subscribe(new RequestCallBack<EmptyDto>() {
                            @Override
                            public void success(EmptyDto response) {
                                dismissLoadingDialog();
                                startCount();
                            }

                            @Override
                            public void fail(int errCode, String message) {
                                OfflineUtil.dealOffline(context, message, errCode);
                                dismissLoadingDialog();
                            }
                        });
                break;
            case R.id.btn_next:
                String code = mEtCode.getText().toString();
                String mobile=mTvPhone.getText().toString();
                // An empty code is rejected here with a message and no request is sent.
                if (CheckUtil.isNull(code)) {
                    showMessage(getString(R.string.code_can_not_be_null));
                    return;
                }else {
                    Http.http.createApi(AuthApi.class)
                            .getVaildMsg(mobile,code)
                            .compose(applySchedulers())
                            .subscribe(new RequestCallBack<EmptyDto>() {
                                @Override
                                public void success(EmptyDto response) {
                                    // Only a code the server accepts moves on; finish removes this
                                    // screen, so going back from NewPhoneActivity does not return
                                    // here.
                                    startActivity(null,NewPhoneActivity.class);
                                    finish();
                                }
                                @Override
                                public void fail(int errCode, String message) {
                                    OfflineUtil.dealOffline(context,message,errCode);
                                }
                            });
                }

                break;
        }
    }
    private void startCount() {
        // Ticks start at once and then come every second. take(mCount + 1) keeps 61 ticks numbered
        // 0 to 60, and the map turns them into 60, 59 and so on down to 0. The button therefore
        // shows 60 before the first second has passed and 0 just before the countdown completes.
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
                        // Disabling the button on subscribe blocks a second code request while a
                        // countdown is running.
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
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Restores the start value and the button label, so the next tap on
                        // get-code behaves like the first.
                        mCount = 60;
                        mBtnGetCode.setText(getResources().getString(R.string.get_code));
                        mBtnGetCode.setEnabled(true);
                    }
                });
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
