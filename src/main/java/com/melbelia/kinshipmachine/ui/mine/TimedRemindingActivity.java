/*
 * Lists the user's alarms from the server in a swipeable list with a header row and a per-row
 * delete action. The list data lives in mData, which the adapter shares; every load, delete or
 * enable toggle changes mData and then calls notifyDataSetChanged, and the tip layout switches
 * between empty and content views. Tapping a row opens the voice or the text editing screen
 * depending on whether the alarm has a remark. Event code 11 from the event bus reloads the list,
 * and leaving or destroying the screen releases MediaManger playback.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dto.AlarmDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.TimedRemindingAdapter;
import com.melbelia.kinshipmachine.utils.MediaManger;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.VoiceViewUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.Dp2PxUtil;
import com.library.widget.BGButton;
import com.library.widget.TipLayout;

import java.util.ArrayList;
import java.util.List;

public class TimedRemindingActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.btn_add)
    BGButton mBtnAdd;
    @BindView(R.id.tipLayout)
    TipLayout tipLayout;
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.list_view)
    SwipeMenuListView mListView;
    private TimedRemindingAdapter mTimedRemindingAdapter;
    /**
     * Given to the adapter at construction and only ever cleared, filled or shrunk in place, never
     * reassigned, so the adapter and this activity keep working on the same list.
     */
    private List<AlarmDto.AlarmListBean> mData = new ArrayList<>();
    private MineApi mineApi = Http.http.createApi(MineApi.class);


    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected int getViewId() {
        return R.layout.activity_timed_reminding;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //添加header
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_view, null, false);
        // Adding the header before setAdapter follows the usual ListView rule. It also shifts
        // every row's list position up by one, which the item click handler undoes.
        mListView.addHeaderView(headerView);
        //创建Adapter
        mTimedRemindingAdapter = new TimedRemindingAdapter(context, mData);
        mListView.setAdapter(mTimedRemindingAdapter);
        // Each row gets exactly one menu item, so the delete action always arrives as menu index 0
        // in the menu click handler.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x50,
                        0x50)));
                // set item width
                deleteItem.setWidth(Dp2PxUtil.dip2px(context, 93.362f));
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        // Runs only after the adapter and menu creator are in place, because the success callback
        // notifies the adapter.
        initData();
    }

    private void initData() {
        showLoadingDialog();
        mineApi.listAlarm().compose(applySchedulers())
                .subscribe(new RequestCallBack<AlarmDto>() {
                    @Override
                    public void success(AlarmDto response) {
                        dismissLoadingDialog();
                        // A null response leaves the current rows and tip view untouched and only
                        // closes the loading dialog.
                        if (response != null) {
                            mData.clear();
                            mData.addAll(response.getAlarmList());
                            mTimedRemindingAdapter.notifyDataSetChanged();
                            // An empty result shows the empty tip; any rows show the content.
                            if (mData.size() == 0) {
                                tipLayout.showEmpty();
                            } else {
                                tipLayout.showContent();
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        // On failure the old rows stay on screen, and OfflineUtil gets the error
                        // code and message.
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                // the list has a header view in front of the data rows
                int position = listPosition - 1;
                // Negative only when the header itself is tapped. For example, the first alarm row
                // arrives as listPosition 1 and maps to mData index 0.
                if (position < 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", mData.get(position).getAlarmId());
                // No remark means a recorded voice alarm: its audio string and duration go to the
                // recording result screen, with the duration turned into a String by
                // concatenation. Otherwise the remark text goes to the text input screen. The
                // alarm id is passed in both cases.
                if (CheckUtil.isNull(mData.get(position).getRemark())) {
                    bundle.putString("audioPath", mData.get(position).getAlarmStr());
                    bundle.putString("duration", mData.get(position).getDuration() + "");
                    RecordingResultActivity.startRecordingResult(context, bundle);
                } else {
                    bundle.putString("input", mData.get(position).getRemark());
                    InputRecordingContentActivity.startInputActivity(context, bundle);
                }
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        //删除
                        showLoadingDialog();
                        // The row is removed locally only in the success callback, at the same
                        // position captured when the swipe action was clicked, so a failed request
                        // leaves the list unchanged.
                        mineApi.deleteAlarm(mData.get(position).getAlarmId())
                                .compose(context.applySchedulers())
                                .subscribe(new RequestCallBack<EmptyDto>() {
                                    @Override
                                    public void success(EmptyDto response) {
                                        dismissLoadingDialog();
                                        showMessage(getString(R.string.delete_succeed));
                                        mData.remove(position);
                                        mTimedRemindingAdapter.notifyDataSetChanged();
                                        if (mData.size() == 0) {
                                            tipLayout.showEmpty();
                                        } else {
                                            tipLayout.showContent();
                                        }
                                    }

                                    @Override
                                    public void fail(int errCode, String message) {
                                        dismissLoadingDialog();
                                        OfflineUtil.dealOffline(context, message, errCode);
                                    }
                                });
                        break;
                }
                return true;
            }
        });
        // The adapter reports a row action by position, and that action toggles the alarm's
        // enabled state on the server.
        mTimedRemindingAdapter.setListener(new TimedRemindingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setEnable(position);
            }
        });
    }

    /**
     * A stored value of 1 is sent as 2; any other value, including 2 or 0, is sent as 1. For
     * example, enable 2 becomes a request with 1.
     */
    private void setEnable(int position) {
        int enable;
        if (mData.get(position).getEnable() == 1) {
            enable = 2;
        } else {
            enable = 1;
        }
        showLoadingDialog();
        mineApi.setEnable(mData.get(position).getAlarmId(), enable)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        // The local flag changes only after the server accepts it, so the row
                        // keeps showing the server's state when the request fails.
                        mData.get(position).setEnable(enable);
                        mTimedRemindingAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, message, errCode);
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
                // The add button opens the recording-way screen with no bundle, so nothing is
                // prefilled for a new alarm.
                startActivity(null, RecordingWayActivity.class);
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true registers this screen for bus events, which is needed for onEventComing
        // to receive the reload code.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        switch (eventCenter.getCode()) {
            // Code 11 is posted by TimedSettingActivity after a successful save, so this screen
            // refetches the full list rather than patching it.
            case 11:
                initData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is raised only for this one refresh and lowered right after it, so later
        // refreshes from loads or toggles run with it false.
        mTimedRemindingAdapter.isRelease = true;
        mTimedRemindingAdapter.notifyDataSetChanged();
        mTimedRemindingAdapter.isRelease = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any alarm audio that is playing as soon as the screen leaves the foreground.
        MediaManger.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManger.release();
        // Playback released, no completion comes to reset it: the row's view is let go here.
        VoiceViewUtil.mAnimView = null;
    }
}
