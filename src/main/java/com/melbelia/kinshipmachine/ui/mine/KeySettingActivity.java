/*
 * Lets the user bind a phone number to each of ten numbered keys, shown in a horizontal picker.
 * init builds ten unbound placeholders, then getKeyList overlays binding state and numbers from
 * the server by list position. The picker's selection listener copies the selected index into
 * mTvRank, its phone into the number field and its state into the round indicator. A number is
 * typed or taken from the contacts picker through onActivityResult, and saving sends it with the
 * index read back from mTvRank, then reloads the list.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.ContactDialog;
import com.melbelia.kinshipmachine.dialog.DesDialog;
import com.melbelia.kinshipmachine.dto.ContanctInfoDto;
import com.melbelia.kinshipmachine.dto.KeyListDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.KeyNumberAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.AutoLocateHorizontalView;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：快捷键设置
 */

public class KeySettingActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_rank)
    TextView mTvRank;
    @BindView(R.id.round_iv)
    View roundIv;
    @BindView(R.id.tv_num)
    EditText tvNum;
    @BindView(R.id.recycler_view)
    AutoLocateHorizontalView mRecyclerView;
    /**
     * Holds the ten key entries created in init; the adapter is built over this same list, so
     * changing its items and calling notifyDataSetChanged redraws the picker.
     */
    private List<KeyListDto.FastKeyDtoListBean> mData = new ArrayList<>();
    private KeyNumberAdapter mAdapter;
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private DesDialog mDesDialog;

    @Override
    protected int getViewId() {
        return R.layout.activity_key_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.add_phone_number));
        // Keys are labelled "0" to "9" and start unbound with no number, so the picker has items
        // before the server responds.
        for (int i = 0; i < 10; i++) {
            mData.add(new KeyListDto.FastKeyDtoListBean(String.valueOf(i), false, ""));
        }
        mAdapter = new KeyNumberAdapter(context, mData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setInitPos(0);
        mRecyclerView.setAdapter(mAdapter);
        if (mContactDialog == null) {
            mContactDialog = new ContactDialog(context);

        }
        getKeyList();
    }

    /***
     * 获取按键列表
     */
    private void getKeyList() {
        showLoadingDialog();
        api.getKeyList().compose(applySchedulers()).subscribe(new RequestCallBack<KeyListDto>() {
            @Override
            public void success(KeyListDto response) {
                dismissLoadingDialog();
                if (!CheckUtil.isNull(response)) {
                    // Server entries are matched to keys by position: entry i updates key i,
                    // keeping its label and replacing only its binding flag and phone. The loop
                    // runs over the server list's size, so it expects no more entries than the ten
                    // keys.
                    for (int i = 0; i < response.getFastKeyDtoList().size(); i++) {
                        mData.get(i).setIsBinding(response.getFastKeyDtoList().get(i).isIsBinding());
                        mData.get(i).setPhone(response.getFastKeyDtoList().get(i).getPhone());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                // Failures go to OfflineUtil.dealOffline with the error code and text; the local
                // list keeps its previous values.
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    @Override
    protected void initListener() {
        // pos indexes mData directly; mTvRank is the only record of the selected key, and btn_save
        // parses it back into the position sent to the server.
        mRecyclerView.setOnSelectedPositionChangedListener(pos -> {
            mTvRank.setText(String.valueOf(pos));
            if (mData.get(pos).isIsBinding()) {
                roundIv.setBackgroundResource(R.drawable.shape_key_bind_number);
            } else {
                roundIv.setBackgroundResource(R.drawable.shape_key_number);

            }
            tvNum.setText(mData.get(pos).getPhone());
        });

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.iv_contact, R.id.btn_save, R.id.btn_des})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_contact:
                // The permission is only checked here, not requested; without it the user sees a
                // message and no picker opens.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showMessage(getString(R.string.granted_permission));
                    return;
                }
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                final Intent intent = new Intent(Intent.ACTION_PICK, uri);
                // Request code 0 is the one onActivityResult matches to read the picked contact.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_save:
                // Example: with key 3 selected, mTvRank holds "3", so the number field's text is
                // saved for position 3, sent as typed without trimming.
                saveKey(tvNum.getText().toString(), Integer.valueOf(mTvRank.getText().toString()));
                break;
            case R.id.btn_des:
                if (mDesDialog == null) {
                    mDesDialog = new DesDialog(context);
                }
                // One DesDialog is created lazily and reused; the description text is set after
                // show on each open.
                mDesDialog.show();
                mDesDialog.setDes(getResources().getString(R.string.key_des));
                break;
        }
    }

    private ContactDialog mContactDialog;
    private List<ContanctInfoDto> mContactData = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((Activity.RESULT_OK == resultCode)
                && (requestCode == 0)) {
            Uri uri = data.getData();
            // getPhoneContacts returns null only when the contact query gives no cursor; otherwise
            // index 1 can still be null when the contact has no phone row.
            String[] contacts = getPhoneContacts(uri);
            if (contacts != null) {
                tvNum.setText(contacts[1]);
            }

        }

    }

    /**
     * Resolves a picked contact URI into a two-element array: display name at index 0, first phone
     * number at index 1. It reads the contact row for its name and _ID, then queries the phone
     * table filtered by that CONTACT_ID and takes the first row.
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
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces and dashes are removed, so "138 0000-1111" becomes "13800001111".
                    contact[1] = contact[1].replaceAll(" ", "");
                    contact[1] = contact[1].replaceAll("-", "");
                }
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    /**
     * Sends the number and key position to addKey; on success the indicator switches to the bound
     * background at once and getKeyList reloads all keys so mData matches the server.
     */
    public void saveKey(String tel, int pos) {
        showLoadingDialog();
        api.addKey(tel, pos).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                dismissLoadingDialog();
                roundIv.setBackgroundResource(R.drawable.shape_key_bind_number);
                getKeyList();
                showMessage(getString(R.string.setting_succeed));
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and click handlers to this activity after super.onCreate has
        // run.
        ButterKnife.bind(this);
    }
}
