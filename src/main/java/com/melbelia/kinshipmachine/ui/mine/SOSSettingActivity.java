/*
 * Lets the user manage a server-held list of SOS contacts. getSOSList loads the list. To add a
 * contact, the user picks one from the phone's address book; onActivityResult reads the pick
 * through getPhoneContacts and passes the number to addInfo. To delete one, the user swipes its
 * row and confirms. Each successful add or delete, and each UPDATESOSLIST event, reloads the whole
 * list through getSOSList. That method refills mData in place, so the adapter built in init keeps
 * showing the same list object. When the server reports no profile, wakeUpDialog offers a way to
 * open IdentityInfoActivity.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.ContactDialog;
import com.melbelia.kinshipmachine.dialog.SosSettingDialog;
import com.melbelia.kinshipmachine.dto.ContanctInfoDto;
import com.melbelia.kinshipmachine.dto.SOSListDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.SOSSettingAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.NoRollSwipeMenuListView;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.Dp2PxUtil;
import com.library.widget.BGButton;

import java.util.ArrayList;
import java.util.List;

public class SOSSettingActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.btn_info)
    BGButton mBtnInfo;
    @BindView(R.id.btn_add)
    BGButton mBtnAdd;
    @BindView(R.id.list_view)
    NoRollSwipeMenuListView mListView;
    /**
     * Rows shown by SOSSettingAdapter, which holds this same list, so it is cleared and refilled
     * but never reassigned. It can hold blank SosContactListBean rows: one is added when the
     * server list is empty, and one each time the add button is pressed.
     */
    private List<SOSListDto.SosContactListBean> mData = new ArrayList<>();
    private List<ContanctInfoDto> mContactData = new ArrayList<>();
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private SOSSettingAdapter mSOSSettingAdapter;
    private ContactDialog mContactDialog;
    private SosSettingDialog mSosSettingDialog;
    /**
     * Holds the latest server answer on whether a profile exists. An UPDATESOSLIST event sets it
     * true, but the reload that event starts overwrites it with the server value once a non-null
     * reply arrives.
     */
    private Boolean hasProfile = false;//是否完善了信息

    @Override
    protected int getViewId() {
        return R.layout.activity_sos_setting;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.sos_setting));
        mSOSSettingAdapter = new SOSSettingAdapter(context, mData);
        mListView.setAdapter(mSOSSettingAdapter);
        // Builds the swipe action for every row: one red delete item, 93.362 dp wide converted to
        // pixels, with a white title of size 16. It is the only item, so the click listener in
        // initListener receives it as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        SOSSettingActivity.this.context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE,
                        0x50, 0x50)));
                // set item width
                deleteItem.setWidth(Dp2PxUtil.dip2px(context, 93.362f));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // The first load runs only after the adapter is attached, so the notifyDataSetChanged in
        // the reply has a list view to refresh.
        getSOSList();
    }

    @Override
    public void getEventMessage(EventCenter eventCenter) {
        // Only UPDATESOSLIST is handled; any other event code is ignored here.
        switch (eventCenter.getCode()) {
            case Contanst.UPDATESOSLIST:
                hasProfile = true;
                getSOSList();
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * 获取SOSlist列表
     */
    private void getSOSList() {
        // The loading dialog opened here is closed in both success and fail. deleteSOS and addInfo
        // call this method after their own request succeeds, so every reload shows it.
        showLoadingDialog();
        api.getSOSList()
                .compose(this.<SOSListDto>applySchedulers())
                .subscribe(new RequestCallBack<SOSListDto>() {


                    @Override
                    public void success(SOSListDto response) {
                        dismissLoadingDialog();
                        // When CheckUtil reports the reply as null, the rows and hasProfile keep
                        // their previous values.
                        if (!CheckUtil.isNull(response)) {
                            hasProfile = response.isIsExitProfile();
                            // A missing profile brings up the dialog on every load, including the
                            // reloads after an add or a delete.
                            if (!hasProfile) {
                                wakeUpDialog();
                            }
                            mData.clear();
                            mData.addAll(response.getSosContactList());
                            // An empty server list still shows one blank row; for example, zero
                            // contacts from the server gives mData a size of 1, so the list never
                            // appears empty.
                            if (mData.size() == 0) {
                                mData.add(new SOSListDto.SosContactListBean());
                            }
                            mSOSSettingAdapter.notifyDataSetChanged();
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
        //打开手机通讯录
        mSOSSettingAdapter.setOnOpenContactListener(() -> {
            // Only checks READ_CONTACTS and does not request it. When the permission is missing,
            // the user just sees the granted_permission message.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                showMessage(SOSSettingActivity.this.getString(R.string.granted_permission));
            } else {
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                // Request code 0x00 is the 0 that onActivityResult matches before it reads the
                // picked contact.
                startActivityForResult(intent, 0x00);
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView
                .OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete item built in init. Deletion runs only after the
                // user confirms in the alert dialog; cancel just closes it.
                switch (index) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(SOSSettingActivity.this.context);
                        builder.setTitle(R.string.whether_delete_or_not)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The server id of the row at the swiped position goes to
                                        // deleteSOS. The row stays in mData until the reload after
                                        // a successful delete.
                                        deleteSOS(mData.get(position).getSosId());
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 删除SOS联系人
     */

    private void deleteSOS(long id) {
        // Opens no loading dialog of its own. On success, getSOSList shows one during the reload;
        // on fail, OfflineUtil is given the message and code.
        api.deleteSOSInfo(id)
                .compose(this.<EmptyDto>applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        showMessage(SOSSettingActivity.this.getString(R.string.delete_succeed));
                        getSOSList();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                Uri uri = data.getData();
                String[] contacts = getPhoneContacts(uri);
                // Three outcomes: a found number is sent to the server; a contact with no number
                // shows input_phone_number; a null array, meaning no cursor for the picked
                // contact, shows nothing.
                if (contacts != null && contacts[1] != null) {
                    addInfo(contacts[1]);
                } else if (contacts != null) {
                    showMessage(getString(R.string.input_phone_number));
                }
            }
        }
    }

    /*
         得到手机通讯录联系人信息
          **/
    private String[] getPhoneContacts(Uri uri) {
        // Slot 0 gets the display name and slot 1 the first phone number; onActivityResult reads
        // only slot 1.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first row of the picked contact's cursor is read.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone numbers are stored in a separate table, so a second query selects the Phone
            // rows whose CONTACT_ID equals this contact's _ID.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone != null) {
                // A contact without a number has no phone row, and contact[1] stays null.
                if (phone.moveToFirst()) {
                    // Takes the first phone row only and strips spaces and dashes, so "12 34-56"
                    // becomes "123456"; other characters such as "+" or brackets are kept.
                    contact[1] = phone.getString(phone.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "").replaceAll("-", "");
                }
                phone.close();
            }
            cursor.close();
        } else {
            // Null is returned only when the contact query gives no cursor. If the phone query
            // gives none or no row, contact[1] stays null and the array is still returned.
            return null;
        }
        return contact;
    }

    /**
     * Sends the picked number to the server, then reloads the list. Because the reload clears
     * mData, any local blank rows disappear unless the server list is empty.
     */
    private void addInfo(String number) {
        showLoadingDialog();
        api.addSOSInfo(number)
                .compose(this.<EmptyDto>applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        showMessage(SOSSettingActivity.this.getString(R.string.save_succeed));
                        getSOSList();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @OnClick({R.id.btn_info, R.id.btn_add, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_info:
                wakeUpDialog();
                break;
            case R.id.btn_add:
                // Allows at most 10 rows. At 9 rows a blank 10th is added; at 10 the check fails
                // and max_can_save_10 is shown. Blank rows count toward this limit even though
                // they exist only on this screen.
                if (mData.size() <= 9) {
                    mData.add(new SOSListDto.SosContactListBean());
                    mSOSSettingAdapter.notifyDataSetChanged();
                } else {
                    showMessage(SOSSettingActivity.this.getString(R.string.max_can_save_10));
                }

                break;
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    /*
    唤醒弹窗
     */
    private void wakeUpDialog() {
        // The dialog is created once and reused. Its texts, cancel setting and listener are set
        // again on every call, after show.
        if (mSosSettingDialog == null) {
            mSosSettingDialog = new SosSettingDialog(context);
        }
        mSosSettingDialog.show();
        mSosSettingDialog.setButtonText(context.getResources().getString(R.string.sos_setting_tip),
                context.getResources().getString(R.string.fill_now),
                context.getResources().getString(R.string.not_to_fill));
        mSosSettingDialog.setCancelButton(false);
        mSosSettingDialog.setOnSosListener(new SosSettingDialog.OnSosListener() {
            // onTop opens IdentityInfoActivity with no bundle; onMiddle has no action here.
            @Override
            public void onTop() {
                startActivity(null, IdentityInfoActivity.class);
            }

            @Override
            public void onMiddle() {

            }
        });
    }
}
