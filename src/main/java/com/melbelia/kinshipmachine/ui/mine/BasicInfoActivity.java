/*
 * Shows and edits the profile held in a MachineSettingDto.DeviceInfoBean passed in the bundle
 * under "Dto": avatar, name, sex, birthday, phone and location. onGetBundle stores the bean and
 * init fills the views from it, so init relies on that call coming first. Each row opens its own
 * editor: a camera or album picker for the avatar, CommonInputActivity for the name, a wheel
 * picker for the birthday and a two-button dialog for sex. Sex and birthday go to MachineApi and
 * the avatar goes through UploadUtil. Each success updates its view and posts an EventCenter
 * carrying Contanst.UPDATEMACINEINFO on EventBus.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.UpdateInfoDialog;
import com.melbelia.kinshipmachine.dialog.WheelPickerDialog;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;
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

public class BasicInfoActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_person_dist)
    TextView mTvPersonDist;
    @BindView(R.id.tv_basic_dist)
    TextView mTvDist;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_sex)
    TextView mTvSex;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    /**
     * Both option dialogs and the wheel picker are built on first use and kept, so later clicks
     * reuse the same instance.
     */
    private UpdateInfoDialog mSexDialog;
    private UpdateInfoDialog mAvatarDialog;
    private WheelPickerDialog mWheelPickerDialog;
    /**
     * Created once when the activity instance is built, and shared by updateSex and
     * updateBirthDay.
     */
    private MachineApi api = Http.http.createApi(MachineApi.class);
    /**
     * Made on the first click and then reused. Only the name row writes to it, putting "flag"
     * before it starts CommonInputActivity.
     */
    private Bundle mBundle;
    /**
     * Camera and album share this one request code, so onActivityResult treats a photo from either
     * source the same way.
     */
    private static final int OPEN_CAMERA_OR_ALBUM = 100;
    private static final int REQUEST_CODE_UPDATE_NAME = 200;
    /**
     * Holds the first key returned by the avatar upload, which replaces the local crop shown as
     * the preview.
     */
    private String mAvatar;
    private MachineSettingDto.DeviceInfoBean infoBean;

    @Override
    protected int getViewId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(getResources().getString(R.string.basic_info));
        mTvPersonDist.setVisibility(View.GONE);
        mTvDist.setVisibility(View.VISIBLE);
        // Without a bean the views keep the layout's own text.
        if (!CheckUtil.isNull(infoBean)) {
            GlideUtil.load(infoBean.getAvatar(), mIvAvatar);
            mTvName.setText(infoBean.getElderName());
            // Sex code 0 shows male and 1 shows female. Any other value leaves the view untouched.
            // These are the same codes that updateSex sends.
            switch (infoBean.getSex()) {
                case 0:
                    mTvSex.setText(getString(R.string.male));
                    break;
                case 1:
                    mTvSex.setText(getString(R.string.female));
                    break;
                default:
                    break;
            }
            mTvBirthday.setText(infoBean.getBirthday());
            mTvPhoneNumber.setText(infoBean.getPhone());
            mTvDist.setText(infoBean.getLocation());
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        infoBean = (MachineSettingDto.DeviceInfoBean) bundle.getSerializable("Dto");
    }


    @OnClick({R.id.tv_back, R.id.rl_avatar, R.id.rl_name, R.id.rl_birthday, R.id.rl_sex})
    public void onViewClicked(View view) {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.tv_back:
                // This posts an EventCenter wrapping 5005, as the success callbacks below do.
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMACINEINFO));
                onBackPressed();
                break;
            case R.id.rl_avatar:
                if (mAvatarDialog == null) {
                    mAvatarDialog = new UpdateInfoDialog(context);
                }
                mAvatarDialog.show();
                mAvatarDialog.setButtonText(context.getResources().getString(R.string.take_photo), context.getResources().getString(R.string.upload_from_album));
                // The listener is set again each time the dialog opens, and its third button does
                // nothing here.
                mAvatarDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        // Both pick paths ask for an 88 by 88 crop and report back under
                        // OPEN_CAMERA_OR_ALBUM.
                        PictureUtils.openCameraWithCropRatio(context, 88, 88, OPEN_CAMERA_OR_ALBUM);
                    }

                    @Override
                    public void onMiddle() {
                        PictureUtils.openAluamOneWithCropRatio(context, 88, 88, OPEN_CAMERA_OR_ALBUM);
                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.rl_name:
                // The bundle carries flag 200 to the input screen, and its answer returns through
                // onActivityResult under the same request code.
                mBundle.putInt("flag", REQUEST_CODE_UPDATE_NAME);
                startForResult(mBundle, REQUEST_CODE_UPDATE_NAME, CommonInputActivity.class);
                break;
            case R.id.rl_birthday:
                if (mWheelPickerDialog == null) {
                    mWheelPickerDialog = new WheelPickerDialog(context);
                }
                mWheelPickerDialog.show();
                mWheelPickerDialog.setCallback(new WheelPickerDialog.Callback() {
                    @Override
                    public void onReturnDate(String date, String uploadDate) {
                        // date is the text shown on success, and uploadDate is the form sent to
                        // the server.
                        updateBirthDay(date, uploadDate);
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
                        // Sends 0 for the top button and 1 for the middle one.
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
            default:
                break;
        }
    }

    /**
     * The label changes only after the server accepts the value. On failure the old text stays and
     * OfflineUtil.dealOffline gets the error code and message. For example, if sex 1 succeeds, the
     * female string is shown and then the refresh event is posted.
     */
    private void updateSex(final int sex) {
        showLoadingDialog();
        api.updateSex(sex)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        if (sex == 0) {
                            mTvSex.setText(getResources().getString(R.string.male));
                        } else if (sex == 1) {
                            mTvSex.setText(getResources().getString(R.string.female));
                        }
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMACINEINFO));
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    /**
     * Sends uploadDate but shows date on success, so the two forms from the picker may differ. A
     * failure leaves the old birthday shown.
     */
    private void updateBirthDay(final String date, String uploadDate) {
        showLoadingDialog();
        api.updateBirthDay(uploadDate)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        mTvBirthday.setText(date);
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMACINEINFO));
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
        // Canceled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OPEN_CAMERA_OR_ALBUM:
                    List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                    LocalMedia localMedia = obtainMultipleResult.get(0);
                    // Uses the path of the cropped file, not the original picture.
                    String path = localMedia.getCutPath();
                    // Shows the local crop at once. uploadAvatar later swaps in the uploaded key
                    // if one comes back.
                    GlideUtil.load(path, mIvAvatar);
                    if (!CheckUtil.isNull(path)) {
                        File file = new File(path);
                        if (file != null) {
                            uploadAvatar(file.getPath());
                        }
                    }
                    break;
                case REQUEST_CODE_UPDATE_NAME:
                    if (data != null) {
                        // Only the displayed name changes here. No refresh event is posted and
                        // nothing is sent from this screen.
                        String username = data.getStringExtra("username");
                        if (!CheckUtil.isNull(username)) {
                            mTvName.setText(username);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Uploads the cropped image and uses the first key of the returned list as the new avatar. A
     * null list leaves the local preview in place and posts no event.
     */
    private void uploadAvatar(String path) {
        UploadUtil.uploadImgPath(context, path, new UploadUtil.UploadCallback() {
            @Override
            public void complete(List<String> key) {
                if (key != null) {
                    mAvatar = key.get(0);
                    GlideUtil.load(mAvatar, mIvAvatar);
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMACINEINFO));
                }
            }
        });
    }
}
