/*
 * Collects a phone number, a contact name and a short recorded clip of the name, then saves all
 * three to the server. The contact icon asks for contacts and audio permissions and opens the
 * system contact picker, whose result fills the name and number fields. Recording runs through
 * RecordDialog and AudioRecoderUtils, whose listener keeps duration and audioPath current. A clip
 * from 1 to 10 seconds can be played, recorded again or saved, and saving uploads it to obtain
 * rawUrl. addPhone will not submit until that upload has succeeded; it then posts the entry,
 * broadcasts UPDATEPHONEBOOK and closes the screen.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dialog.RecordDialog;
import com.melbelia.kinshipmachine.dialog.RecordOverDialog;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.utils.AudioRecoderUtils;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.PlayAudioUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class AddPhoneActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_contact)
    ImageView mIvContact;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.tv_record_name)
    TextView mTvRecordName;
    @BindView(R.id.ll_record_name)
    LinearLayout mLlRecordName;
    @BindView(R.id.btn_add)
    BGButton mBtnAdd;
    /**
     * API client created when the field is initialised; both the upload and the save requests go
     * through it.
     */
    private MineApi mineApi = Http.http.createApi(MineApi.class);
    private RecordDialog dialog;
    /**
     * Created in init; initListener attaches its listener to it, so init must run before
     * initListener.
     */
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Whole seconds of the current recording, written by both recorder callbacks through integer
     * division, so 9800 ms becomes 9.
     */
    private long duration;
    private RecordOverDialog mRecordOverDialog;
    /**
     * Local file of the clip waiting to be saved. It is reset to "" whenever the file is deleted,
     * which stops onSave from uploading it.
     */
    private String audioPath;
    /**
     * Media URL from the last successful upload. addPhone refuses to submit while CheckUtil.isNull
     * reports it empty.
     */
    private String rawUrl;
    /**
     * Whole seconds of the recording uploaded as rawUrl, set with it.
     */
    private long rawDuration;
    private boolean isOnload;


    @Override
    protected int getViewId() {
        return R.layout.activity_add_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.add_phone_number));
        mAudioRecoderUtils = new AudioRecoderUtils();
    }

    @Override
    protected void initListener() {
        mIvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are requested together, and the lambda's boolean is true only
                // when every one of them is granted.
                new RxPermissions(AddPhoneActivity.this)
                        .request(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(getString(R.string.granted_permission));
                            } else {
                                // All permissions are granted !
                                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                                // Request code 0 is the case handled in onActivityResult.
                                startActivityForResult(intent, 0);
                            }
                        });
            }
        });
        //录音
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            /**
             * 录音中...
             * @param db 当前声音分贝
             * @param time 录音时长
             */
            @Override
            public void onUpdate(String path, double db, long time) {
                // Keeps duration live during recording, so onRecordFinished can check the minimum
                // length before the recorder stops.
                duration = time / 1000;
            }

            /**
             * 录音结束
             * @param filePath 保存路径
             */
            @Override
            public void onStop(String filePath, long time) {
                audioPath = filePath;
                duration = time / 1000;
                // Clips over 10 seconds are discarded. For example, 11500 ms gives 11, so the file
                // is deleted and audioPath cleared. 10999 ms gives 10 and the clip is kept.
                if (duration > 10) {
                    showMessage(getString(R.string.voice_max_10));
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioPath = "";
                } else {
                    audioPath = filePath;
                    if (CheckUtil.isNull(filePath)) {
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, and data is only read for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri uri = data.getData();
                    String[] contact = getPhoneContacts(uri);
                    if (contact != null) {
                        mEtName.setText(contact[0]);
                        if (contact[1] != null) {
                            // Strips dashes and spaces from the number, so "138-0013 8000" becomes
                            // "13800138000".
                            String phone = contact[1].replace("-", "")
                                    .replace(" ", "")
                                    .replace("  ", "");
                            mEtPhone.setText(phone);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Returns {name, number} for the picked contact, or null only when the query yields no cursor.
     * The number stays null if the contact has no phone row, and only the first phone row is used.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
//得到ContentResolver对象
        ContentResolver cr = getContentResolver();
//取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Looks up the contact's phone rows by filtering Phone.CONTACT_ID on the id read from
            // the picked row.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.iv_contact, R.id.btn_add, R.id.ll_record_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_add:
                addPhone();
                break;
            case R.id.ll_record_name:
                // A new RecordDialog is made on every click, and the callbacks below use whichever
                // instance the field holds.
                dialog = new RecordDialog(context);
                dialog.show();
                dialog.setOnRecordListener(new RecordDialog.OnRecordListener() {
                    @Override
                    public void onRecording() {
                        mAudioRecoderUtils.startRecord();
                    }

                    @Override
                    public void onRecordFinished() {
                        dialog.setClear();
                        // duration comes from onUpdate. Under one second the recording is
                        // cancelled and the record dialog stays open.
                        if (duration < 1) {
                            showMessage(getString(R.string.voice_min_1));
                            mAudioRecoderUtils.cancelRecord();
                        } else {

                            dialog.dismiss();
                            mAudioRecoderUtils.stopRecord();
                            // The summary dialog is created once and reused, and its listener is
                            // set again for each recording.
                            if (mRecordOverDialog == null) {
                                mRecordOverDialog = new RecordOverDialog(context);
                            }
                            mRecordOverDialog.show();
                            // Shows the number typed so far and the clip length in seconds.
                            mRecordOverDialog.setPhone(mEtPhone.getText().toString());
                            mRecordOverDialog.setRecordTime(duration);
                            mRecordOverDialog.setOnRecordOverDialogListener(new RecordOverDialog.OnRecordOverDialogListener() {
                                @Override
                                public void onSave() {
                                    dialog.setClear();
                                    // Uploads only when onStop kept the file, meaning audioPath
                                    // was not cleared for being too long.
                                    if (!CheckUtil.isNull(audioPath)) {
                                        uploadFile(audioPath);
                                    }
                                }

                                @Override
                                public void onRecordAgain() {
                                    // Discards the kept clip and reopens the record dialog so the
                                    // user can record again.
                                    dialog.setClear();
                                    if (!CheckUtil.isNull(audioPath)) {
                                        File file = new File(audioPath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        audioPath = "";
                                    }
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onPlay() {

                                    // Switches the dialog's icon and plays the current audioPath
                                    // through the shared player.
                                    mRecordOverDialog.setLoad(R.mipmap.d_ic_10);
                                    PlayAudioUtil.get().play(audioPath);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.setClear();
                        // Cancelling deletes any clip already kept, so a later save cannot upload
                        // it.
                        if (!CheckUtil.isNull(audioPath)) {
                            File file = new File(audioPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            audioPath = "";
                        }

                    }
                });
                break;
        }
    }

    private void addPhone() {
        // Checks run in order: phone, then name, then uploaded recording. The first failure shows
        // its message and stops.
        if (CheckUtil.isNull(mEtPhone.getText().toString())) {
            showMessage(getString(R.string.please_input_phone_number));
            return;
        }
        if (CheckUtil.isNull(mEtName.getText().toString())) {
            showMessage(getString(R.string.name_not_empty));
            return;
        }
        if (CheckUtil.isNull(rawUrl)) {
            showMessage(getString(R.string.record_the_name));
            return;
        }
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mEtPhone.getText().toString());
        map.put("name", mEtName.getText().toString());
        map.put("rawUrl", rawUrl);
        // Seconds of the recording whose upload set rawUrl, even if the user recorded again.
        map.put("duration", rawDuration);
        mineApi.savePhone(map).compose(this.<EmptyDto>applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                dismissLoadingDialog();
                // Tells subscribers that the phone book changed so they can refresh.
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEPHONEBOOK));
                // The local clip is deleted once saved, because the server now holds its copy at
                // rawUrl.
                if (!CheckUtil.isNull(audioPath)) {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioPath = "";
                }
                // rawUrl is only set by uploadFile, which is reached from the record flow, so
                // dialog is non-null here.
                dialog.setClear();
                finish();
            }

            @Override
            public void fail(int errCode, String message) {
                dismissLoadingDialog();
                // Failures are handed to OfflineUtil.dealOffline with the server's code and
                // message.
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    /**
     * Sends the file as multipart part "media" under its own file name. A non-null response stores
     * the returned media URL as rawUrl, with the recording's length, and closes the record dialog.
     */
    public void uploadFile(String filePath) {
        context.showLoadingDialog();
        File file = new File(filePath);
        // The whole file becomes the request body, declared with the multipart/form-data media
        // type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        mineApi.mediaUpload(body)
                .compose(this.<MediaUploadDto>applySchedulers())
                .subscribe(new RequestCallBack<MediaUploadDto>() {
                    @Override
                    public void success(MediaUploadDto response) {
                        context.dismissLoadingDialog();
                        if (response != null) {
                            rawUrl = response.getMediaUrl();
                            // Captures the length at upload time, so recording again afterwards
                            // leaves the submitted duration unchanged until another upload
                            // succeeds.
                            rawDuration = duration;
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared audio player, which onPlay may have used.
        PlayAudioUtil.get().release();
        // Both dialogs are dismissed so none remains shown after the activity is destroyed.
        if (dialog != null) {
            dialog.dismiss();
            dialog.setClear();
        }
        if (mRecordOverDialog != null) {
            mRecordOverDialog.dismiss();
        }

    }
}
