/*
 * Collects the user's sex, birthday and area on a profile step, then forwards them with the
 * incoming tag to PerfectInfoActivity. Sex defaults to 0 and flips between 0 and 1 as the two
 * images are tapped, each tap swapping both images so the pair shows which one is chosen. Birthday
 * and area are filled only through the callbacks of two picker dialogs, and the next button will
 * not move on until both are set. The integer tag arrives through onGetBundle and is passed on
 * unchanged.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dialog.AddressDialog;
import com.melbelia.kinshipmachine.dialog.WheelPickerDialog;
import com.library.activity.BaseActivity;
import com.library.utils.CheckUtil;

/**
 * 完善用户信息
 */

public class PerfectUserInfoActivity extends BaseActivity {
    @BindView(R.id.iv_male)
    ImageView mIvMale;
    @BindView(R.id.iv_female)
    ImageView mIvFemale;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_area)
    TextView mTvArea;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    private int mSex = 0;
    private String mLocation;
    private String mBirthDay;
    private WheelPickerDialog mWheelPickerDialog;
    private AddressDialog mAddressDialog;
    private Bundle mBundle;
    /**
     * Stays -1 only until onGetBundle runs; from then it holds whatever "tag" the caller sent, and
     * Bundle.getInt gives 0 when that key is absent.
     */
    private int tag = -1;

    @Override
    protected int getViewId() {
        return R.layout.activity_perfect_user_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.perfect_user_info));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        tag = bundle.getInt("tag");
    }

    @OnClick({R.id.btn_next, R.id.iv_female, R.id.iv_male,  R.id.tv_area, R.id.tv_birthday, R.id.tv_back})
    public void onViewClicked(View view) {
        // Built lazily on the first click and then reused, so each press of next writes the same
        // four keys into one bundle again.
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.iv_male:
                mSex = 0;
                mIvMale.setImageResource(R.mipmap.login_ic_01);
                mIvFemale.setImageResource(R.mipmap.login_ic_02);
                break;
            case R.id.iv_female:
                mSex = 1;
                mIvMale.setImageResource(R.mipmap.login_ic_03);
                mIvFemale.setImageResource(R.mipmap.login_ic_04);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_birthday:
                // Each dialog is created once and shown again on later taps, and its callback is
                // registered on every tap.
                if (mWheelPickerDialog == null) {
                    mWheelPickerDialog = new WheelPickerDialog(context);
                }
                mWheelPickerDialog.show();
                mWheelPickerDialog.setCallback(new WheelPickerDialog.Callback() {
                    @Override
                    public void onReturnDate(String date, String uploadDate) {
                        mTvBirthday.setText(date);
                        // The label shows the display form of the date, while mBirthDay keeps
                        // uploadDate, the form that is sent to the next screen.
                        mBirthDay = uploadDate;
                    }
                });
                break;
            case R.id.tv_area:
                if (mAddressDialog == null) {
                    mAddressDialog = new AddressDialog(context);
                }
                mAddressDialog.show();
                mAddressDialog.setCallback(new AddressDialog.Callback() {
                    @Override
                    public void onRetuanDate(String address, String areaId) {
                        mTvArea.setText(address);
                        // areaId is ignored; the display address itself is what gets forwarded as
                        // "location".
                        mLocation = address;
                    }
                });
                break;
            case R.id.btn_next:
                // Birthday is checked before area, so if both are empty only the birthday message
                // is shown and nothing is sent.
                if (CheckUtil.isNull(mBirthDay)) {
                    showMessage(getString(R.string.choose_birthday));
                    return;
                }

                if (CheckUtil.isNull(mLocation)) {
                    showMessage(getString(R.string.choose_area));
                    return;
                }
                // The next screen receives these four keys: "sex" (0 or 1), "birthDay", "location"
                // and "tag".
                mBundle.putInt("sex", mSex);
                mBundle.putString("birthDay", mBirthDay);
                mBundle.putString("location", mLocation);
                mBundle.putInt("tag", tag);
                startActivity(mBundle, PerfectInfoActivity.class);
                break;
        }
    }
}
