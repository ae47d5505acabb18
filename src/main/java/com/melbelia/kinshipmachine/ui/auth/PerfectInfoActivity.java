/*
 * Collects a display name and an optional avatar to finish a profile whose sex, birth date and
 * location arrive in the start bundle. Tapping the avatar offers camera or album, both cropping at
 * 88 by 88. The cropped file is uploaded, and the first returned key becomes mAvatar and is shown
 * in the avatar view. On finish, tag chooses between two endpoints: the machine one clears the
 * activity stack and opens MainActivity, and the regular one marks the user as logged in and opens
 * ScanActivity. The same tag also picks which upload routine handles the avatar.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dialog.UpdateInfoDialog;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.utils.UploadUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.library.utils.PictureUtils;
import com.library.utils.glide.GlideUtil;
import com.library.widget.BGButton;
import com.library.widget.CircleImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善个人信息
 */
public class PerfectInfoActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.btn_finish)
    BGButton mBtnFinish;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_avatar)
    CircleImageView mIvAvatar;

    private String mAvatar;
    private int mSex;//性别
    private String mBirthDay;//出生年月
    private String mLocation;//地址
    private String mUserName;

    /**
     * Only the value 1 selects the machine flow. The default of -1 and every other value use the
     * regular flow.
     */
    private int tag = -1; //1-机器

    @Override
    protected int getViewId() {
        return R.layout.activity_perfect_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.perfect_info));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // getInt returns 0 for a missing key, so a bundle without tag gives tag 0 and the regular
        // flow, while no bundle at all leaves tag at -1. A missing sex likewise reads as 0.
        if (bundle != null) {
            mSex = bundle.getInt("sex");
            mBirthDay = bundle.getString("birthDay");
            mLocation = bundle.getString("location");
            tag = bundle.getInt("tag");
        }
    }

    /**
     * One request code serves both camera and album, so onActivityResult handles both in a single
     * branch.
     */
    private static final int OPEN_CAMERA_OR_ALBUM = 100; // 相机 and 相册
    private UpdateInfoDialog mAvatarDialog;

    @OnClick({R.id.tv_back, R.id.iv_avatar, R.id.btn_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            // 头像上传
            case R.id.iv_avatar:
                // The dialog is created on the first tap and reused after that. The listener is
                // set again on every tap, replacing the previous one.
                if (mAvatarDialog == null) {
                    mAvatarDialog = new UpdateInfoDialog(context);
                }
                mAvatarDialog.show();
                mAvatarDialog.setButtonText(context.getResources().getString(R.string.take_photo), context.getResources().getString(R.string.upload_from_album));
                mAvatarDialog.setOnUpdateInfoListener(new UpdateInfoDialog.OnUpdateInfoListener() {
                    @Override
                    public void onTop() {
                        // Camera and album both pass 88, 88 as the crop ratio and report back
                        // under OPEN_CAMERA_OR_ALBUM.
                        PictureUtils.openCameraWithCropRatio(context, 88, 88, OPEN_CAMERA_OR_ALBUM);
                    }

                    @Override
                    public void onMiddle() {
                        PictureUtils.openAluamOneWithCropRatio(context, 88, 88, OPEN_CAMERA_OR_ALBUM);
                    }

                    // No action is bound to the third dialog button.
                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.btn_finish:
                mUserName = mEtName.getText().toString();
                // The name is the only field checked here. The bundle values are put into the
                // request as received, including nulls, which HashMap accepts.
                if (CheckUtil.isNull(mUserName)) {
                    showMessage(getString(R.string.name_can_not_be_empty));
                    break;
                }

                if(tag==1){
                    perfectMachineInfo();
                }else{
                    perfectInfo();
                }

                break;
        }
    }

    private void perfectMachineInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("sex", mSex);
        params.put("birthDay", mBirthDay);
        params.put("location", mLocation);
        params.put("userName", mUserName);
        // avatar is sent only after an upload callback has set mAvatar, so a picked image still
        // uploading at this point is left out.
        if (!CheckUtil.isNull(mAvatar)) {
            LogUtil.e("MinKin - avatar", mAvatar);
            params.put("avatar", mAvatar);
        }

        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .perfectingMachine(params)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        // finishAllActivity closes the activities AppManager tracks before
                        // MainActivity starts, so Back does not lead to this or earlier screens.
                        AppManager.get().finishAllActivity();
                        startActivity(null, MainActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    private void perfectInfo() {
        Map<String, Object> params = new HashMap<>();
        LogUtil.e("MinKin - sex", mSex);
        LogUtil.e("MinKin - birthDay", mBirthDay);
        LogUtil.e("MinKin - location", mLocation);
        LogUtil.e("MinKin - userName", mUserName);
        params.put("sex", mSex);
        params.put("birthDay", mBirthDay);
        params.put("location", mLocation);
        params.put("userName", mUserName);

        if (!CheckUtil.isNull(mAvatar)) {
            LogUtil.e("MinKin - avatar", mAvatar);
            params.put("avatar", mAvatar);
        }

        showLoadingDialog();
        Http.http.createApi(AuthApi.class)
                .perfecting(params)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        // Setting is_login here sends this user to MainActivity on a later
                        // GuideActivity confirm. The mFlag and from values are passed on for
                        // ScanActivity to read.
                        Hawk.put("is_login", true);

                        Bundle bundle = new Bundle();
                        bundle.putInt("mFlag", 5015);
                        bundle.putInt("from", 102);
                        startActivity(bundle, ScanActivity.class);
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        showMessage(errStr);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled camera or album results fail the RESULT_OK check and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OPEN_CAMERA_OR_ALBUM: // 裁剪
                    List<LocalMedia> selectResultList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selection is used, and its cropped path is taken rather than
                    // the original. An empty path skips the upload.
                    String filePath = selectResultList.get(0).getCutPath();

                    if (!CheckUtil.isNull(filePath)) {
                        File file = new File(filePath);
                        if (file != null) {
                            // The same tag that picks the finish endpoint also picks the upload
                            // routine.
                            if (tag == 1) {
                                uploadMachineAvatar(file.getPath());
                            } else {
                                uploadAvatar(file.getPath());
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void uploadMachineAvatar(String filePath) {
        // Runs when the upload reports back. A null keys list leaves mAvatar and the shown image
        // unchanged. Otherwise the first key is kept for the finish request and loaded into
        // mIvAvatar.
        UploadUtil.uploadImgPath(context, filePath, keys -> {
            if (keys != null) {
                mAvatar = keys.get(0);
                GlideUtil.load(mAvatar,mIvAvatar);
            }
        });
    }

    private void uploadAvatar(String path) {
        // Same handling as uploadMachineAvatar, but the upload goes through UploadUtil.uploadPath.
        UploadUtil.uploadPath(context, path, keys -> {
            if (keys != null) {
                mAvatar = keys.get(0);
                GlideUtil.load(mAvatar,mIvAvatar);
            }
        });
    }


}
