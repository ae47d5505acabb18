/*
 * Loads the contact list into the bottom list and opens an edit screen or an add screen, but only
 * once the contacts-writing and audio-recording permissions are granted. init sets the header
 * text, binds BottomlistAdapter to mBottomlist and starts the load. The list reloads whenever an
 * event with code Contanst.UPDATEPHONEBOOK arrives, which depends on isBindEventBusHere returning
 * true. Tapping a row passes that contact to ContactEditActivity, and the add button opens
 * AddPhoneActivity without a bundle.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.ContactListDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.BottomlistAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.NListView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话本保存
 */
public class PhoneNumberSaveActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.top_list_view)
    NListView mTopListView;
    @BindView(R.id.bottom_list_view)
    NListView mBottomListView;
    @BindView(R.id.btn_add)
    Button mBtnAdd;

    /**
     * getContactList clears and refills this same list, which is shared with mBottomlistAdapter.
     */
    private List<ContactListDto.ContactListBean> mBottomlist = new ArrayList<>();
    private BottomlistAdapter mBottomlistAdapter;
    private MachineApi api = Http.http.createApi(MachineApi.class);

    @Override
    protected void onGetBundle(Bundle bundle) {

    }


    @Override
    protected int getViewId() {
        return R.layout.activity_phone_number_save;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The header text comes from the phone_save resource and is not set in the layout.
        mTvContent.setText(context.getResources().getString(R.string.phone_save));
        mBottomlistAdapter = new BottomlistAdapter(context, mBottomlist);
        mBottomListView.setAdapter(mBottomlistAdapter);
        getContactList();

    }


    /**
     * Only UPDATEPHONEBOOK is handled, and it triggers a full reload; other event codes are
     * ignored.
     */
    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEPHONEBOOK:
                getContactList();
                break;
        }
    }

    /**
     * Returning true opts this screen into the events that onEventComing receives.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * 获取联系人或者亲情号码列表
     */
    private void getContactList() {
        showLoadingDialog();
        api.getContactList().compose(applySchedulers())
                .subscribe(new RequestCallBack<ContactListDto>() {
                    @Override
                    public void success(ContactListDto response) {
                        dismissLoadingDialog();
                        // When CheckUtil.isNull flags the response, the previous rows are kept.
                        if (!CheckUtil.isNull(response)) {
                            mBottomlist.clear();
                            // The rows come from the response's contact list, not from the
                            // response object itself.
                            mBottomlist.addAll(response.getContactList());
                            mBottomlistAdapter.notifyDataSetChanged();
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
        mBottomlistAdapter.setOnSelectListener(new BottomlistAdapter.onTelSelected() {
            @Override
            public void onSelected(ContactListDto.ContactListBean bean) {
                // RxPermissions asks for both permissions together and emits one boolean, which is
                // true only if all of them are granted.
                RxPermissions permissions = new RxPermissions(PhoneNumberSaveActivity.this);
                permissions.request(Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(getString(R.string.give_permission));
                            } else {
                                Bundle bundle = new Bundle();
                                // The tapped contact is passed as a Serializable under the key
                                // "Dto".
                                bundle.putSerializable("Dto", bean);
                                startActivity(bundle, ContactEditActivity.class);
                            }
                        });

            }
        });
    }


    @OnClick({R.id.tv_back, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_add:
                // The add button uses the same two-permission check as row selection, so neither
                // screen opens without both grants.
                RxPermissions permissions = new RxPermissions(this);
                permissions.request(Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(getString(R.string.give_permission));
                            } else {
                                // AddPhoneActivity is started with no bundle because a new contact
                                // has no existing data.
                                startActivity(null, AddPhoneActivity.class);
                            }
                        });
                break;
        }
    }

}
