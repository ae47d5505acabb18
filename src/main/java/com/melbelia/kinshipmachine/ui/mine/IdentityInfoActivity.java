/*
 * Edit form for a personal and health profile. init fetches the saved values with getFormInfo and
 * fills the fields, and the save button sends every field back through formInfo. Name and contact
 * must be filled before anything is sent; on success an UPDATESOSLIST event goes on the event bus
 * and the screen closes. The contact icon opens the system contact picker, and the first phone
 * number of the chosen contact, stripped of dashes and spaces, replaces the contact field. Picking
 * works only if READ_CONTACTS has already been granted; otherwise a message is shown.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.ContactDialog;
import com.melbelia.kinshipmachine.dto.ContanctInfoDto;
import com.melbelia.kinshipmachine.dto.IndentityInfoDto;
import com.melbelia.kinshipmachine.dto.SOSUserInfoDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑身份信息
 */

public class IdentityInfoActivity extends BaseActivity {


    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.btn_save)
    BGButton mBtnSave;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_age)
    EditText mEtAge;
    @BindView(R.id.et_height)
    EditText mEtHeight;
    @BindView(R.id.et_weight)
    EditText mEtWeight;
    @BindView(R.id.et_blood_type)
    EditText mEtBloodType;
    @BindView(R.id.et_health)
    EditText mEtHealth;
    @BindView(R.id.et_drug)
    EditText mEtDrug;
    @BindView(R.id.et_identify)
    EditText mEtIdentify;
    @BindView(R.id.tv_contact)
    TextView mTvContact;
    @BindView(R.id.iv_contact)
    ImageView mIvContact;
    @BindView(R.id.et_address)
    EditText mEtAddress;
    @BindView(R.id.et_case_address)
    EditText mEtCaseAddress;
    @BindView(R.id.ed_contact)
    EditText edContact;

    private ContactDialog mContactDialog;
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private List<ContanctInfoDto> mContactData = new ArrayList<>();
    /**
     * Kept as a field and reused: each formInfo call puts the same eleven keys, which overwrites
     * the values from any earlier attempt before sending.
     */
    private HashMap<String, Object> map = new HashMap<>();


    @Override
    protected int getViewId() {
        return R.layout.activity_identity_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        showLoadingDialog();
        api.getFormInfo()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<IndentityInfoDto>() {
                    @Override
                    public void success(IndentityInfoDto response) {
                        dismissLoadingDialog();
                        // A null response leaves every field as it was.
                        if (!CheckUtil.isNull(response)) {
                            mEtName.setText(response.getRelname());
                            // The server's "0" is shown as a blank field and any other string as
                            // it is, so "0" becomes "" while "35" stays "35".
                            if (response.getAge().equals("0")) {
                                mEtAge.setText("");
                            } else {
                                mEtAge.setText(response.getAge());
                            }

                            mEtBloodType.setText(response.getBlood());
                            mEtWeight.setText(response.getWeight());
                            mEtHealth.setText(response.getHealth());
                            mEtAddress.setText(response.getAddress());
                            mEtIdentify.setText(response.getIdcard());
                            edContact.setText(response.getContact());
                            mEtDrug.setText(response.getAllergy());
                            mEtCaseAddress.setText(response.getMedical());
                            mEtHeight.setText(response.getStature());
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
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.btn_save, R.id.iv_contact, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_save:

                formInfo();
                break;
            case R.id.iv_contact:
                if (mContactDialog == null) {
                    mContactDialog = new ContactDialog(context);
                }

                // Without READ_CONTACTS already granted, only a message is shown; the permission
                // is not requested here, so the picker opens only after it has been granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showMessage(getString(R.string.granted_permission));
                } else {
                    Uri uri = ContactsContract.Contacts.CONTENT_URI;
                    Intent intent = new Intent(Intent.ACTION_PICK, uri);
                    // Request code 0 is what onActivityResult matches to recognise this pick.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick with request code 0 is handled; a cancelled pick does not return
        // RESULT_OK and leaves the field unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Uri uri = data.getData();
            String[] contacts = getPhoneContacts(uri);
            // getPhoneContacts returns null when the query gives no cursor, and slot 1 stays null
            // when the contact has no phone row, so in either case the field is left alone. Dashes
            // and spaces are removed, so "12-34 56" becomes "123456".
            if (contacts != null && contacts[1] != null) {
                edContact.setText((contacts[1].replace("-", "").replace(" ", "").replace("  ", "")));
            }

        }
    }

    /**
     * Slot 0 gets the display name from the picked contact's row, and slot 1 gets the phone number
     * of the first phone row whose CONTACT_ID matches the _ID read from that row. Both cursors are
     * closed before returning, and the caller uses only slot 1.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得所选联系人的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // The CONTACT_ID filter narrows the phone table to the picked contact; if that contact
            // has several numbers, moveToFirst below keeps only the first.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                }
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    private void formInfo() {
        // Only the name and contact fields are checked; every other field is sent with whatever
        // text it holds, blank included.
        if (CheckUtil.isNull(mEtName.getText().toString())
                || CheckUtil.isNull(edContact.getText().toString())
        ) {
            showMessage(getString(R.string.fill_info));
            return;
        }

        map.put("relname", mEtName.getText().toString());
        map.put("age", mEtAge.getText().toString());
        map.put("stature", mEtHeight.getText().toString());
        map.put("weight", mEtWeight.getText().toString());
        map.put("blood", mEtBloodType.getText().toString());
        map.put("health", mEtHealth.getText().toString());
        map.put("allergy", mEtDrug.getText().toString());
        map.put("contact", edContact.getText().toString());
        map.put("address", mEtAddress.getText().toString());
        map.put("medical", mEtCaseAddress.getText().toString());
        map.put("idcard", mEtIdentify.getText().toString());


        showLoadingDialog();
        // The SOSUserInfoDto body is not read; success alone triggers the update event and finish.
        api.formInfo(map)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<SOSUserInfoDto>() {
                    @Override
                    public void success(SOSUserInfoDto response) {
                        dismissLoadingDialog();
                        // Posted before finish so any screen subscribed to UPDATESOSLIST learns of
                        // the save as this one closes.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESOSLIST));
                        finish();

                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // On failure the form stays open with its input intact, so the save can be
                        // tried again.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });

    }
}
