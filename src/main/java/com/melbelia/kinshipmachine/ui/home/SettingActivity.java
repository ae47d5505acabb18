/*
 * Settings screen with three notification switches saved in Hawk, a language switch, links to
 * account and password screens, and logout. init creates the language dialog before initListener
 * attaches its listener, so initListener relies on init having run first. Choosing a language
 * saves a label under "lan", updates the app locale, reports the choice to the server, and on
 * success clears the activity stack and starts MainActivity. Logout asks for confirmation in a
 * dialog, then sets "is_login" to false and leaves LoginActivity as the only activity.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dialog.LogoutDialog;
import com.melbelia.kinshipmachine.dialog.UpdateInfoDialog;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.LocalUtil;
import com.orhanobut.hawk.Hawk;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.cb_new_msg)
    CheckBox mCbNewMsg;
    @BindView(R.id.cb_voice)
    CheckBox mCbVoice;
    @BindView(R.id.cb_vibrate)
    CheckBox mCbVibrate;
    @BindView(R.id.rl_change_account)
    RelativeLayout mRlChangeAccount;
    @BindView(R.id.rl_modify_pwd)
    RelativeLayout mRlModifyPwd;
    @BindView(R.id.rl_logout)
    RelativeLayout mRlLogout;
    @BindView(R.id.rl_change_lang)
    RelativeLayout rlChangeLang;
    /**
     * Created on the first logout tap and reused after that.
     */
    private LogoutDialog mLogoutDialog;
    @BindView(R.id.rl_about_us)
    RelativeLayout rlAboutUs;

    /**
     * Shared by the language change and logout requests.
     */
    private PersonCenterApi api = Http.http.createApi(PersonCenterApi.class);

    private UpdateInfoDialog mLanguageDialog;

    @Override
    protected int getViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.setting));
        updateSetting();

        mLanguageDialog = new UpdateInfoDialog(context);
        // Top button is simplified Chinese and middle button is English; the listener added in
        // initListener maps them to server codes 1 and 2.
        mLanguageDialog.setButtonText(getString(R.string.simplified_chinese), getString(R.string.English));
    }

    private void updateSetting() {
        // Each switch defaults to on when its key is missing. The default is then written back, so
        // the key exists for later reads elsewhere. A stored false leaves the box unchecked.
        if (Hawk.get("is_open_new_msg_tip", true)) {
            mCbNewMsg.setChecked(true);
            Hawk.put("is_open_new_msg_tip", true);
        } else {
            mCbNewMsg.setChecked(false);
        }
        if (Hawk.get("is_open_voice", true)) {
            mCbVoice.setChecked(true);
            Hawk.put("is_open_voice", true);
        } else {
            mCbVoice.setChecked(false);
        }
        if (Hawk.get("is_open_vibrate", true)) {
            mCbVibrate.setChecked(true);
            Hawk.put("is_open_vibrate", true);
        } else {
            mCbVibrate.setChecked(false);
        }
    }

    @Override
    protected void initListener() {
        mLanguageDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
            @Override
            public void onTop() {
                // "lan" stores a display label, while the server gets a number: 1 for Chinese and
                // 2 for English.
                Hawk.put("lan", "简体中文");
                LocalUtil.updateLocale(context, LocalUtil.LOCALE_CHINESE);
                submit(1);
            }

            @Override
            public void onMiddle() {
                Hawk.put("lan", "ENGLISH");
                // The locale is changed before the server call and stays changed even if the call
                // fails.
                LocalUtil.updateLocale(context, LocalUtil.LOCALE_ENGLISH);
                submit(2);
            }

            @Override
            public void onEnd() {

            }
        });
    }


    private void submit(int type) {
        showLoadingDialog();
        api.changeLang(type)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto result) {
                        dismissLoadingDialog();
                        showMessage(getString(R.string.modify_success));
                        // Every activity is finished and MainActivity is started fresh, so no
                        // screen from before the change stays on the stack.
                        AppManager.get().finishAllActivity();
                        startActivity(null,MainActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.cb_new_msg, R.id.cb_voice, R.id.cb_vibrate, R.id.rl_change_account, R.id.rl_modify_pwd, R.id.rl_logout,R.id.rl_change_lang, R.id.rl_about_us})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.rl_change_lang:
                mLanguageDialog.show();
                break;
            case R.id.cb_new_msg:
                // A CheckBox toggles itself before its click handler runs, so isChecked() here is
                // the new state the user just chose.
                Hawk.put("is_open_new_msg_tip", mCbNewMsg.isChecked());
                break;
            case R.id.cb_voice:
                Hawk.put("is_open_voice", mCbVoice.isChecked());
                break;
            case R.id.cb_vibrate:
                Hawk.put("is_open_vibrate", mCbVibrate.isChecked());
                break;
            case R.id.rl_change_account:
                startActivity(null, ChangeAccountActivity.class);
                break;
            case R.id.rl_modify_pwd:
                startActivity(null, ModifyPasswordActivity.class);
                break;
            case R.id.rl_logout:
                if (mLogoutDialog == null) {
                    mLogoutDialog = new LogoutDialog(context);
                }
                mLogoutDialog.show();
                // The listener is set again on every show, so the confirm button always calls
                // logout.
                mLogoutDialog.setOnLogoutListener(() -> logout());
                break;
        }
    }



    private void logout() {
        api.logout()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto result) {
                        showMessage(getString(R.string.log_out_successful));
                        dismissLoadingDialog();
                        // Clears the login flag before any screens change.
                        Hawk.put("is_login",false);
                        // An existing LoginActivity is finished first, a new one is started, and
                        // then every other activity is finished, leaving one login screen.
                        AppManager.get().finishActivity(LoginActivity.class);
                        startActivity(null, LoginActivity.class);
                        AppManager.get().finishActivitiesWithoutTarget(LoginActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // On failure only the error text is shown; the login flag and the screens
                        // stay as they were.
                        showMessage(errStr);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and @OnClick handlers of this activity to views in its
        // layout.
        ButterKnife.bind(this);
    }
}
