/*
 * Shows the signed-in user's profile from a MeDto passed in the launch bundle, and lets the user
 * edit name, avatar, sex, location and birthday. initUserInfo fills the views only if onGetBundle
 * has already stored a dto; otherwise the views keep their layout text. Each edit opens a dialog
 * or a child screen, and its result goes to a PersonCenterApi call. The matching view changes only
 * when the server reports success, so a failed request leaves the old value on screen. Name and
 * avatar results come back through onActivityResult, and leaving the screen posts an UPDATEINFO
 * event.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dialog.AddressDialog;
import com.melbelia.kinshipmachine.dialog.UpdateInfoDialog;
import com.melbelia.kinshipmachine.dialog.WheelPickerDialog;
import com.melbelia.kinshipmachine.dto.MeDto;
import com.melbelia.kinshipmachine.ui.auth.CommonInputActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.UploadUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.PictureUtils;
import com.library.utils.glide.GlideUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonInfoActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell results apart; camera and album both return
     * under the same code 100, so that branch handles either source.
     */
    private static final int OPEN_CAMERA_OR_ALBUM = 100;
    private static final int REQUEST_CODE_UPDATE_NAME = 200;

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_sex)
    TextView mTvSex;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_person_dist)
    TextView mTvDist;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.tv_basic_dist)
    TextView mTvBasicDist;

    /**
     * Profile snapshot read once from the launch bundle; later edits change only the views, never
     * this object.
     */
    private MeDto mDto;

    /**
     * Each dialog is created on its first tap and then reused for later taps.
     */
    private AddressDialog mAddressDialog;
    private WheelPickerDialog mWheelPickerDialog;
    private UpdateInfoDialog mSexDialog;
    private UpdateInfoDialog mAvatarDialog;

    /**
     * One Bundle is reused for every child launch; only the "flag" key is written to it.
     */
    private Bundle mBundle;

    private PersonCenterApi mApi = Http.http.createApi(PersonCenterApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // This layout has both a person-district row and a basic-district row; this screen shows
        // the person one and hides the other.
        mTvContent.setText(getResources().getString(R.string.person_info));
        mTvBasicDist.setVisibility(View.GONE);
        mTvDist.setVisibility(View.VISIBLE);
        initUserInfo();
    }

    private void initUserInfo() {
        if (mDto != null) {
            GlideUtil.load(mDto.getUserInfo().getAvatar(), mIvAvatar);
            mTvName.setText(mDto.getUserInfo().getUserName());
            // Sex codes are 0 for male and 1 for female, the same codes updateSex sends; any other
            // value leaves the sex text as the layout set it.
            if (mDto.getUserInfo().getSex() == 0) {
                mTvSex.setText(getString(R.string.male));
            } else if (mDto.getUserInfo().getSex() == 1) {
                mTvSex.setText(getString(R.string.female));
            }

            mTvBirthday.setText(mDto.getUserInfo().getBirthday());
            mTvDist.setText(mDto.getUserInfo().getLocation());
            mTvPhoneNumber.setText(mDto.getUserInfo().getPhone());
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        if (bundle != null) {
            mDto = (MeDto) bundle.getSerializable("MeDto");
        }
    }

    @OnClick({R.id.rl_name, R.id.rl_avatar, R.id.tv_back, R.id.rl_sex, R.id.rl_dist, R.id.rl_birthday})
    public void onViewClicked(View view) {

        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.rl_name:
                // Opens CommonInputActivity with flag 300; the typed name comes back under
                // REQUEST_CODE_UPDATE_NAME in onActivityResult.
                mBundle.putInt("flag", 300);
                startForResult(mBundle, REQUEST_CODE_UPDATE_NAME, CommonInputActivity.class);
                break;
            case R.id.rl_avatar:
                if (mAvatarDialog == null) {
                    mAvatarDialog = new UpdateInfoDialog(context);
                }
                mAvatarDialog.show();
                // The button labels and the listener are set again on every tap, so the newest
                // listener replaces the one from the previous tap.
                mAvatarDialog.setButtonText(context.getResources().getString(R.string.take_photo), context.getResources().getString(R.string.upload_from_album));
                mAvatarDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        // An 88 by 88 ratio gives a square crop; the picker returns under
                        // OPEN_CAMERA_OR_ALBUM, and onActivityResult reads the cropped path.
                        PictureUtils.openCameraWithCropRatio(context, 88,88, OPEN_CAMERA_OR_ALBUM);
                    }

                    @Override
                    public void onMiddle() {
                        PictureUtils.openAluamOneWithCropRatio(context, 88,88, OPEN_CAMERA_OR_ALBUM);
                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.rl_sex:
                if (mSexDialog == null) {
                    mSexDialog = new UpdateInfoDialog(context);
                }
                mSexDialog.show();
                mSexDialog.setButtonText(getResources().getString(R.string.male), getResources().getString(R.string.female));
                mSexDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        // Top button sends 0 (male) and middle button sends 1 (female), matching
                        // the codes initUserInfo reads.
                        updateSex(0);
                    }

                    @Override
                    public void onMiddle() {
                        updateSex(1);
                    }

                    @Override
                    public void onEnd() {
                    }
                });
                break;
            case R.id.rl_dist:
                if (mAddressDialog == null) {
                    mAddressDialog = new AddressDialog(context);
                }
                mAddressDialog.show();
                mAddressDialog.setCallback(new AddressDialog.Callback() {
                    @Override
                    public void onRetuanDate(String address, String aredId) {
                        // Only the address text goes to the server; the area id from the dialog is
                        // not used.
                        updateLocation(address);
                    }
                });
                break;
            case R.id.rl_birthday:
                if (mWheelPickerDialog == null) {
                    mWheelPickerDialog = new WheelPickerDialog(context);
                }
                mWheelPickerDialog.show();
                mWheelPickerDialog.setCallback(new WheelPickerDialog.Callback() {
                    @Override
                    public void onReturnDate(String uiDate, String commitDate) {
                        // The picker returns the same date in two forms: uiDate is shown on
                        // screen, and commitDate is sent to the server.
                        updateBirthDay(uiDate, commitDate);
                    }
                });
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is posted for both the system back key and the tv_back button, because the
        // button also calls this method.
        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEINFO));
    }

    private void updateLocation(final String address) {
        // Shows a loading dialog and runs the request on the schedulers from applySchedulers. On
        // success it closes the dialog and shows the address; on failure it closes the dialog,
        // passes the error to OfflineUtil and leaves the old text.
        showLoadingDialog();
        mApi.updateLocation(address).compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto result) {
                        dismissLoadingDialog();
                        mTvDist.setText(address);
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    private void updateBirthDay(final String uiDate, final String commitDate) {
        // Sends commitDate but displays uiDate, and only after success; a failure leaves the
        // previous birthday on screen.
        showLoadingDialog();
        mApi.updateBirthDay(commitDate).compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto result) {
                        dismissLoadingDialog();
                        mTvBirthday.setText(uiDate);
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    private void updateSex(final int sex) {
        showLoadingDialog();
        mApi.updateSex(sex).compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto result) {
                        dismissLoadingDialog();
                        // The label is chosen from the code that was sent, so 0 shows male and 1
                        // shows female.
                        if (sex == 0) {
                            mTvSex.setText(getResources().getString(R.string.male));
                        } else if (sex == 1) {
                            mTvSex.setText(getResources().getString(R.string.female));
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or any code other than RESULT_OK, is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_NAME:
                    if (data != null) {
                        // Reads the "username" extra; a value that CheckUtil.isNull rejects leaves
                        // the current name in place.
                        String changeName = data.getStringExtra("username");
                        if (!CheckUtil.isNull(changeName)) {
                            mTvName.setText(changeName);
                        }
                    }
                    break;
                case OPEN_CAMERA_OR_ALBUM:
                    // Only the first picked item is used, because both picker calls choose one
                    // image.
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    LocalMedia localMedia = result.get(0);
                    // Uses the cropped file path, not the original; if the crop path is rejected
                    // by CheckUtil.isNull, nothing is uploaded.
                    String cutPath = localMedia.getCutPath();
                    if (!CheckUtil.isNull(cutPath)) {
                        File file = new File(cutPath);
                        if (file != null) {
                            uploadAvatar(file.getPath());
                        }
                    }
                    break;
            }
        }
    }

    private void uploadAvatar(String path) {
        // Uploads through UploadUtil with no loading dialog; when upload completes with a list,
        // the first returned address is loaded into the avatar view.
        UploadUtil.uploadPath(context, path, new UploadUtil.UploadCallback() {
            @Override
            public void complete(List<String> imgs) {
                if (imgs != null) {
                    GlideUtil.load(imgs.get(0), mIvAvatar);
                }
            }
        });
    }
}
