/*
 * Handles phone-and-password sign-in with a selectable country dialing prefix. init fills in the
 * phone field from the stored phone value and loads the country tel list off the main thread into
 * data. Tapping the country row opens PickNewTelPrxActivity for a result, and onActivityResult
 * writes the chosen name and code into tvCountry and tvPrxNumber. The login request sends whatever
 * prefix text is shown at that moment. A successful login stores the profile fields and is_login
 * in Hawk, then replaces any running MainActivity with a new one.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.content.Intent;
import android.graphics.Paint;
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
import com.melbelia.kinshipmachine.dto.CountryTelDto;
import com.melbelia.kinshipmachine.dto.LoginDto;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.utils.TelPrxUtil;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code shared by startForResult and onActivityResult so the country picker's reply can
     * be recognised.
     */
    public static final int REQUEST_CODE = 500;

    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_pwd)
    EditText mEtPwd;
    @BindView(R.id.btn_login)
    BGButton mBtnLogin;
    @BindView(R.id.btn_register)
    BGButton mBtnRegister;
    @BindView(R.id.iv_eye)
    ImageView mIvEye;
    @BindView(R.id.tv_forget_pwd)
    TextView mTvForgetPwd;
    @BindView(R.id.rl_pick)
    RelativeLayout rlPick;
    @BindView(R.id.tv_prx_number)
    TextView tvPrxNumber;
    @BindView(R.id.tv_country)
    TextView tvCountry;

    private boolean isShowPwd;//是否显示密码


    @Override
    protected int getViewId() {
        return R.layout.activity_login;
    }

    /**
     * Country prefix entries, appended by initTel once its background load delivers.
     */
    private List<CountryTelDto> data = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {

        // 设置忘记密码下划线
        mTvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Hawk.get returns null when no phone has been saved yet, which CheckUtil.isNull guards.
        // The cursor is placed after the last digit.
        String phone = Hawk.get("phone");
        if(!CheckUtil.isNull(phone)){
            mEtPhoneNumber.setText(phone);
            mEtPhoneNumber.setSelection(phone.length());
        }

        initTel();

    }

    private void initTel() {
        showLoadingDialog();
        // The list is built on an io scheduler thread and delivered on the main thread, so data is
        // only changed from the UI thread. The loading dialog shown just before is dismissed when
        // the list arrives.
        Observable.create(new ObservableOnSubscribe<List<CountryTelDto>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CountryTelDto>> e) throws Exception {
                e.onNext(TelPrxUtil.getTelList(context));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CountryTelDto>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<CountryTelDto> countryTelDtos) {
                        dismissLoadingDialog();
                        data.addAll(countryTelDtos);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 获取Bundle中的值
     */
    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker finishes without setting a result intent, and then the
        // current country and prefix stay. A null country extra is skipped the same way.
        if(requestCode==REQUEST_CODE && data!=null){
            Bundle extras = data.getExtras();
            CountryDto countryDto = (CountryDto) extras.getSerializable("country");
            if(!CheckUtil.isNull(countryDto)){
                tvCountry.setText(countryDto.getName());
                tvPrxNumber.setText(countryDto.getCode());
            }
        }

    }

    @Override
    protected void initListener() {
        rlPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with no extras. Its reply comes back through onActivityResult
                // under REQUEST_CODE.
                startForResult(null,REQUEST_CODE,PickNewTelPrxActivity.class);
            }
        });
    }

    @OnClick({R.id.iv_eye, R.id.btn_register, R.id.btn_login, R.id.tv_forget_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_eye:

                // isShowPwd tracks the current mode, so each tap flips between masked text with
                // b_icon_20 and visible text with b_icon_19. Changing the input type can reset the
                // cursor and change the font, which the two calls after the branch restore.
                if (isShowPwd) {
                    // 隐藏密码
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_20);
                    isShowPwd = false;
                } else {
                    // 显示密码
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvEye.setImageResource(R.mipmap.b_icon_19);
                    isShowPwd = true;
                }

                // 设置光标位置
                mEtPwd.setSelection(mEtPwd.getText().toString().length());
                // 设置字体格式，包括字体
                mEtPwd.setTypeface(Typeface.DEFAULT);

                break;
            case R.id.btn_register:
                // 进入注册页面
                startActivity(null, RegisterActivity.class);

                break;
            case R.id.btn_login:


                // Checks run in order: empty phone, then phone format through
                // CheckUtil.isMobileCorrect, then empty password. The first failure shows its
                // message and breaks out without sending a request.
                String phoneNumber = mEtPhoneNumber.getText().toString();
                if (CheckUtil.isNull(phoneNumber)) {
                    showMessage(getResources().getString(R.string.phone_number_can_no_be_null));
                    break;
                } else if (!CheckUtil.isMobileCorrect(phoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                    break;
                }

                String pwd = mEtPwd.getText().toString();
                if (CheckUtil.isNull(pwd)) {
                    showMessage(getResources().getString(R.string.pwd_can_not_be_null));
                    break;
                }

                login(phoneNumber, pwd);

                break;
            case R.id.tv_forget_pwd:
                startActivity(null, ForgetPasswordActivity.class);

                break;
        }
    }

    private void login(String phoneNumber, String pwd) {
        showLoadingDialog();

        // Language code sent to the server. A stored lan of "简体中文" maps to 1 and "ENGLISH" maps to
        // 2. Anything else, including no stored value, falls back to 1.
        int langtype = 1;
        String lan = "" + Hawk.get("lan", "简体中文");
        // 简体中文-1 ENGLISH-2
        switch (lan) {
            case "简体中文":
                langtype = 1;
                break;
            case "ENGLISH":
                langtype = 2;
                break;
            default:
                langtype = 1;
                break;
        }

        // The prefix sent is the text currently shown in tvPrxNumber, whether it came from the
        // layout or from the country picker.
        Http.http.createApi(AuthApi.class)
                .login(phoneNumber, pwd, "android", langtype,tvPrxNumber.getText().toString())
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<LoginDto>() {
                    @Override
                    public void success(LoginDto response) {
                        dismissLoadingDialog();
                        // A null body still counts as success but stores nothing and leaves the
                        // user on this screen.
                        if (response != null) {
                            Hawk.put(Contanst.APPUSERID, response.getTopic());
                            saveData(response);
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // Only the server's message is shown. The inputs keep their values for
                        // another try.
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    /**
     * Stores the returned profile plus the prefix and country currently on screen under fixed Hawk
     * keys, so later screens and the next launch can read them. The is_login value of true makes
     * GuideActivity's confirm go straight to MainActivity.
     */
    private void saveData(LoginDto response) {
        // 保存用户数据
        Hawk.put("user_session", response.getSessionId());//sessionId
        Hawk.put("avatar", response.getAvatar());//头像
        Hawk.put("birthday", response.getBirthday());//生日
        Hawk.put("location", response.getLocation());//所在地
        Hawk.put("phone", response.getPhone());//手机号
        Hawk.put("sex", response.getSex());//性别
        Hawk.put(Contanst.APPUSERID, response.getTopic());//topic
        Hawk.put("userName", response.getUserName());//用户昵称
        Hawk.put("is_login", true);
        Hawk.put("prex",tvPrxNumber.getText().toString());
        Hawk.put("prex_country",tvCountry.getText().toString());

        showMessage(getResources().getString(R.string.login_success));

        // Any MainActivity already tracked by AppManager is finished first, so only the new one
        // started next remains.
        AppManager.get().finishActivity(MainActivity.class);

        startActivity(null, MainActivity.class);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler after the base onCreate has run.
        ButterKnife.bind(this);
    }
}
