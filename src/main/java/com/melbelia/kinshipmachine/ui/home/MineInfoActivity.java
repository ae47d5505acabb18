/*
 * Shows the current user's profile (avatar, name, sex icon, phone and step count) loaded from
 * PersonCenterApi.userInfo, and opens related screens when rows are tapped. The profile loads in
 * init and loads again whenever an event with code Contanst.UPDATEINFO arrives, which needs
 * isBindEventBusHere to return true. Each successful response is kept in mDto and is passed on
 * when the profile row is tapped.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dto.MeDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.glide.GlideUtil;
import com.orhanobut.hawk.Hawk;

public class MineInfoActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.iv_sex)
    ImageView mIvSex;
    @BindView(R.id.rl_myCode)
    RelativeLayout rlMyCode;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.tv_step_number)
    TextView mTvStepNumber;

    /**
     * This holds the last successful profile response and stays null until the first one arrives.
     */
    private MeDto mDto;

    /**
     * Nothing is ever put into this Bundle, so StepActivity gets an empty one.
     */
    Bundle bundle = new Bundle();

    /**
     * This Bundle is created on the first tap and reused after that, so each profile-row tap
     * overwrites its "MeDto" entry.
     */
    private Bundle mBundle;
    private MeDto.StepsBean bean;

    @Override
    protected int getViewId() {
        return R.layout.activity_mine_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.me));
        userInfo();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEINFO:
                userInfo();
                break;
        }
    }

    private void userInfo() {
        // The loading dialog is dismissed in both success and fail, so it never stays open after
        // the request ends.
        showLoadingDialog();
        Http.http.createApi(PersonCenterApi.class)
                .userInfo()
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<MeDto>() {
                    @Override
                    public void success(MeDto response) {
                        dismissLoadingDialog();
                        if (response != null) {
                            mDto = response;
                            // The avatar value is also saved in Hawk under "avatar" alongside
                            // being shown.
                            Hawk.put("avatar", response.getUserInfo().getAvatar());
                            GlideUtil.loadDef(response.getUserInfo().getAvatar(), R.drawable.default_header, mIvAvatar);
                            mTvName.setText(response.getUserInfo().getUserName());
                            // Sex 0 shows the boy icon and 1 shows the girl icon. Any other value
                            // leaves whatever icon was already there.
                            if (response.getUserInfo().getSex() == 0) {
                                mIvSex.setImageResource(R.mipmap.b_ic_boy);
                            } else if (response.getUserInfo().getSex() == 1) {
                                mIvSex.setImageResource(R.mipmap.b_ic_girl);
                            }
                            mTvPhoneNumber.setText(response.getUserInfo().getPhone());
                            // String.valueOf is needed here, because setText with an int would be
                            // read as a string resource id.
                            mTvStepNumber.setText(String.valueOf(response.getSteps().getSteps()));
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // The error goes to OfflineUtil first, then the dialog closes and the
                        // message is shown.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.rl_myCode, R.id.rl_sys_msg, R.id.rl_step,
            R.id.rl_comment, R.id.rl_interphone, R.id.ll_me})
    public void onViewClicked(View view) {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.ll_me:
                // If the profile has not loaded yet, mDto is still null when it is passed.
                mBundle.putSerializable("MeDto", mDto);
                startActivity(mBundle, PersonInfoActivity.class);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.rl_myCode:
                startActivity(null, CodeActivity.class);
                break;
            case R.id.rl_sys_msg:
                startActivity(null, SystemNotificationActivity.class);
                break;
            case R.id.rl_step:
                // This passes the empty field bundle, not mBundle.
                startActivity(bundle, StepActivity.class);
                break;
            case R.id.rl_comment:
                startActivity(null, SuggestActivity.class);
                break;
            case R.id.rl_interphone:
                startActivity(null, SettingActivity.class);
                break;
        }
    }
}
