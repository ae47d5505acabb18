/*
 * Lists system notices that can be opened, or swiped away to delete them. init attaches a
 * NoticeAdapter over the shared mData list, installs a swipe menu with a single delete item and
 * loads the notices through PersonCenterApi; initListener then wires the menu clicks and row
 * clicks. A delete calls the server and, on success, reloads the whole list instead of removing
 * the row locally. Tapping a row passes that notice in a Bundle to NotificationDetailActivity.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dto.NoticeDto;
import com.melbelia.kinshipmachine.ui.home.adapter.NoticeAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.Dp2PxUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemNotificationActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.listView)
    SwipeMenuListView listView;
    private NoticeAdapter mAdapter;
    private PersonCenterApi api= Http.http.createApi(PersonCenterApi.class);
    /**
     * Shared by reference with mAdapter. getList clears and refills it in place, so the adapter
     * keeps seeing the same list, and positions from the menu and row clicks index into it.
     */
    private List<NoticeDto> mData=new ArrayList<>();
    /**
     * One Bundle is reused for every row tap; the dto key is overwritten each time, so only the
     * latest notice is passed on.
     */
    private Bundle bundle=new Bundle();

    @Override
    protected int getViewId() {
        return R.layout.activity_system_notification;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        tvContent.setText(R.string.system_title);
        //设置adpaters
        mAdapter=new NoticeAdapter(context,mData);
        listView.setAdapter(mAdapter);

        // 创建删除菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {


                // Built for each row by the menu creator. Because it is the only item added, its
                // index in onMenuItemClick is always 0.
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x50,
                        0x50)));
//                    设置大小
                item.setWidth(Dp2PxUtil.dip2px(context, 93.362F));
                item.setTitle(getResources().getString(R.string.delete));
                item.setTitleColor(Color.WHITE);
                item.setTitleSize(16);
                menu.addMenuItem(item);

            }
        };
//        设置创建器部件 创建菜单
        listView.setMenuCreator(creator);

        // Loads the first set of notices; every call in this class passes 1 as the second argument
        // to getSysNotice.
        getList(version);

    }

    private void getList(String version) {
        api.getSysNotice(version,1).compose(context.applySchedulers())
                .subscribe(new RequestCallBack<List<NoticeDto>>() {
                    @Override
                    public void success(List<NoticeDto> response) {
                        // Clearing before adding makes each call, including the reload after a
                        // delete, show only the list the server returned.
                        mData.clear();
                        mData.addAll(response);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });

    }

    @Override
    protected void initListener() {
        // 删除条目
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, so every menu click deletes the notice at the
                // swiped position.
                switch (index) {
                    case 0:
                        delete(mData.get(position).getMsgId());
                        break;
                }
                return true;
            }
        });
        mAdapter.setItemClick(new NoticeAdapter.onItemClick() {
            @Override
            public void onClick(int position) {
                // The NoticeDto goes in as a Serializable under the dto key for the detail screen.
                bundle.putSerializable("dto", mData.get(position));
                startActivity(bundle,NotificationDetailActivity.class);
            }
        });
    }
    private void delete(long id){
        api.delete(id)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // A successful delete refetches the list rather than removing the row, so
                        // mData and the positions match the server again. On failure the row stays
                        // where it is.
                        getList(version);
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the back-button click to this activity once super.onCreate
        // has run.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        // Closes the screen with finish directly, rather than through onBackPressed as the other
        // screens here do.
        finish();
    }
}
