/*
 * Shows the server's list of received messages in a swipeable list. The user can swipe left to
 * delete a message, tap one to open it in the detail screen, or press the query button to request
 * a balance message. Every path that changes data ends in initData, which refetches the whole list
 * from MineApi and replaces the contents of mData in place. Because mData is the same list object
 * handed to SmsAdapter, click positions index directly into it. An UPDATEFRIENDLIST event also
 * triggers this reload.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dto.MessageDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.SmsAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.PhoneUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.Dp2PxUtil;
import com.library.widget.BGButton;
import com.library.widget.TipLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信回执：
 * 1.显示收到的消息列表，点击查看详情；
 * 2.列表左滑可以删除消息；
 */
public class MessageReceiverActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.list_view)
    SwipeMenuListView mListView;
    @BindView(R.id.btn_query)
    BGButton mBtnQuery;
    @BindView(R.id.tipLayout)
    TipLayout tipLayout;
    @BindView(R.id.tv_content)
    TextView mTvContent;

    private SmsAdapter mSmsAdapter;
    /**
     * Shared with mSmsAdapter by reference and only ever cleared and refilled, never reassigned,
     * so the adapter keeps seeing the current rows and click positions stay valid indexes.
     */
    private List<MessageDto.MessageListBean> mData = new ArrayList<>();

    private PhoneUtil phoneUtil;
    /**
     * Created once per activity instance at field initialization; all three network calls (list,
     * balance query, delete) go through it.
     */
    private MineApi mineApi = Http.http.createApi(MineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_message_receiver;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.receive_sms_by_other));
        phoneUtil = new PhoneUtil(context);
        mSmsAdapter = new SmsAdapter(context, mData);
        mListView.setAdapter(mSmsAdapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds exactly one item, so index 0 in the menu click listener always means delete;
            // the width of 93.362 dp is converted to pixels for the current screen density.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE,
                        0x50, 0x50)));
                // set item width
                deleteItem.setWidth(Dp2PxUtil.dip2px(context, 93.362f));
                // set item title
                deleteItem.setTitle(getString(R.string.delete_message));
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);


        // The first load happens only after the adapter and swipe menu are configured.
        initData();
    }

    @Override
    public void getEventMessage(EventCenter event) {
        // Only UPDATEFRIENDLIST is handled; any other event code is ignored.
        switch (event.getCode()) {
            case Contanst.UPDATEFRIENDLIST:
                initData();
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Shows the loading dialog and fetches the full message list. On a non-null response it swaps
     * the list into mData and switches tipLayout between the empty view and the content. A null
     * response only dismisses the dialog and leaves the previous rows on screen. A failure is
     * passed to OfflineUtil with its code and text.
     */
    private void initData() {
        showLoadingDialog();
        mineApi.listMessage()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<MessageDto>() {
                    @Override
                    public void success(MessageDto response) {
                        dismissLoadingDialog();
                        if (response != null) {
                            // Clearing and then adding keeps the list instance the adapter holds,
                            // and the adapter is notified only once the contents are complete.
                            mData.clear();
                            mData.addAll(response.getMessageList());
                            mSmsAdapter.notifyDataSetChanged();
                            if (mData.size() == 0) {
                                tipLayout.showEmpty();
                            } else {
                                tipLayout.showContent();
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    /**
     * Asks the server to send the balance message. On success it reloads the list and shows the
     * text_content string. On failure it shows the generic check_fail string rather than the
     * server's error text.
     */
    private void sendFareMsg() {
        showLoadingDialog();
        mineApi.sendFareMsg()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        initData();
                        showMessage(getString(R.string.text_content));
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        showMessage(getString(R.string.check_fail));
                    }
                });
    }

    @Override
    protected void initListener() {
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item's position within the swipe menu, and the creator adds only
                // the delete item, so only case 0 can occur.
                switch (index) {
                    case 0:
                        // position comes from the same list that backs the adapter, so it picks
                        // the swiped row's message id.
                        delete(mData.get(position).getMsgId());
                        break;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keys title, time and content must match those read in
                // MesssageDetailActivity.onGetBundle; the phone number is what the detail screen
                // shows as its title.
                Bundle bundle = new Bundle();
                bundle.putString("title", mData.get(position).getPhone());
                bundle.putString("time", mData.get(position).getCreateTime());
                bundle.putString("content", mData.get(position).getContent());
                MesssageDetailActivity.startDetail(context, bundle);
            }
        });
    }

    /**
     * Deletes on the server without a loading dialog. The row disappears only when the following
     * initData reloads the list, and a failure leaves the list untouched.
     */
    private void delete(long msgId) {
        mineApi.deleteMessage(msgId)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        initData();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @OnClick({R.id.tv_back, R.id.btn_query})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_query:
                //查询余额
                sendFareMsg();
                break;
        }
    }
}
