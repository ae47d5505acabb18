/*
 * Shows the do-not-disturb periods fetched from the server in a swipe-to-delete list, and lets the
 * user delete a period, switch one on or off, or open the screen that adds one. The adapter reads
 * mData directly, so each network callback first changes mData and then calls
 * notifyDataSetChanged. The list is fetched in init, and fetched again whenever an UPDATEMODELIST
 * event arrives on the event bus, which works because isBindEventBusHere returns true. Leaving
 * through the back control posts an UPDATESETTING event before the screen closes.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.melbelia.kinshipmachine.dto.NotDisturbDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.DoNotDisturbAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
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

import org.greenrobot.eventbus.EventBus;

public class DoNotDisturbActivity extends BaseActivity {

    private static final int REQUEST_CODE_ADD_TIME = 100;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.list_view)
    SwipeMenuListView mListView;
    @BindView(R.id.btn_add)
    BGButton mBtnAdd;

    private DoNotDisturbAdapter mDoNotDisturbAdapter;
    /**
     * Shared list behind the adapter. getModeList replaces all of it and deleteMode removes one
     * row from it. Its size also decides whether the add screen may be opened.
     */
    private List<NotDisturbDto.NdisturbListBean> mData = new ArrayList<>();

    private MachineApi api = Http.http.createApi(MachineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_do_not_disturb;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(getResources().getString(R.string.do_not_disturb_pattern));
        mDoNotDisturbAdapter = new DoNotDisturbAdapter(context, mData);
        mListView.setAdapter(mDoNotDisturbAdapter);
        // Every row gets exactly one swipe action, a red delete item, so the click listener always
        // sees it as menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x50, 0x50)));
                deleteItem.setWidth(Dp2PxUtil.dip2px(context, 93.362f));
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        // First load. The list stays empty until this request succeeds.
        getModeList();
    }

    @Override
    public void getEventMessage(EventCenter center) {
        switch (center.getCode()) {
            // Reloads the whole list from the server each time this event code arrives.
            case Contanst.UPDATEMODELIST:
                getModeList();
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Fetches all periods and replaces mData with them. A null response leaves the old rows in
     * place. A failure also keeps the old rows and passes the error to OfflineUtil.
     */
    private void getModeList() {
        showLoadingDialog();
        api.getNotMode().compose(applySchedulers())
                .subscribe(new RequestCallBack<NotDisturbDto>() {
                    @Override
                    public void success(NotDisturbDto response) {
                        dismissLoadingDialog();
                        if (CheckUtil.isNull(response)) {
                            return;
                        }
                        // Clearing before adding keeps a reload from duplicating rows.
                        mData.clear();
                        mData.addAll(response.getNdisturbList());
                        mDoNotDisturbAdapter.notifyDataSetChanged();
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
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The first row can never be deleted. For that row only a message is
                        // shown.
                        if (position == 0) {
                            showMessage(getString(R.string.this_mode_can_not_delete));
                            return false;
                        }
                        // The id and position are read now. The row leaves mData only after the
                        // server confirms the delete.
                        deleteMode(mData.get(position).getNdisturbId(), position);
                        break;
                }
                return false;
            }
        });

        mDoNotDisturbAdapter.setListener(new DoNotDisturbAdapter.onCheckClick() {
            @Override
            public void onCheck(long modeId, int enable) {
                // Passes the row's id and its new on/off value to the server. The rows are not
                // refreshed afterwards; a failed change shows the old value again.
                setModeEnable(modeId, enable);
            }
        });
    }

    /**
     * Deletes the period on the server, then removes the row at pos, which is the index captured
     * when the row was swiped.
     */
    private void deleteMode(long modeId, final int pos) {
        showLoadingDialog();
        api.deleteMode(modeId).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        mData.remove(pos);
                        mDoNotDisturbAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    /**
     * Sends the new value to the server. On success nothing else changes, because the row already
     * shows that value.
     */
    private void setModeEnable(long modeId, int enable) {
        showLoadingDialog();
        api.setModeEnable(modeId, enable).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // The server kept the old value, so the row shows it again.
                        for (NotDisturbDto.NdisturbListBean bean : mData) {
                            if (bean.getNdisturbId() == modeId) {
                                // With enable as 0 or 1, 1 - enable gives the other value. For
                                // example, a failed switch to 1 restores 0.
                                bean.setEnable(1 - enable);
                            }
                        }
                        mDoNotDisturbAdapter.notifyDataSetChanged();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Posts UPDATESETTING so any screen listening for it can refresh, then closes this
                // screen.
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                onBackPressed();
                break;
            case R.id.btn_add:
                // Adding is capped by the rows currently loaded. With exactly four rows the add
                // screen is not opened and a message is shown instead.
                if (mData.size() == 4) {
                    showMessage(context.getResources().getString(R.string.up_to_four_time_periods));
                    return;
                }
                startActivity(null, AddTimeActivity.class);
                break;
        }
    }
}
