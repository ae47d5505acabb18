/*
 * Shows the friend list returned by getFriendsList, with a badge counting pending friend
 * applications, and routes taps to the detail, new-friend and permission screens. init binds the
 * badge to the red-point view, gives the adapter mData and loads a notification ringtone before
 * the first getData call, so the success callback can use all three. getData refills mData from
 * the server, shows or hides the permission button by the manager flag, and plays the ringtone
 * when the apply count has risen since the last response. An UPDATEFRIENDLIST event on the event
 * bus, which isBindEventBusHere turns on, runs the same reload.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.FriendListDto;
import com.melbelia.kinshipmachine.ui.home.DetailInfoActivity;
import com.melbelia.kinshipmachine.ui.home.NewFriendActivity;
import com.melbelia.kinshipmachine.ui.mine.adapter.FriendManagerAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;
import com.library.widget.NListView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 好友管理
 */

public class FriendManagerActivity extends BaseActivity {


    @BindView(R.id.list_view)
    NListView mListView;
    @BindView(R.id.btn_permission_manager)
    BGButton mBtnPermissionManager;


    private FriendManagerAdapter mAdapter;
    /**
     * getData clears and refills this same list rather than replacing it, then notifies the
     * adapter that was given it in init.
     */
    private List<FriendListDto.FriendListBean> mData = new ArrayList<>();
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private long destUid;//目的id
    Badge mBadge;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_red_point)
    TextView mTvRedPoint;
    private Ringtone ringtone;
    /**
     * Static, so it outlives this activity instance and holds the apply count from the latest
     * successful load in the process; a new instance compares against that value instead of
     * starting from zero.
     */
    private static int lastApplyCount = 0;

    @Override
    protected int getViewId() {
        return R.layout.activity_friend_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.friend_manager));

        mBadge = new QBadgeView(context).bindTarget(mTvRedPoint);
        mBadge.setShowShadow(false);
        mBadge.setBadgeBackgroundColor(context.getResources().getColor(R.color.Color_FECE10));
        mBadge.setBadgeTextColor(context.getResources().getColor(R.color.text_363636));
        mBadge.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.px24dp), false);
        mBadge.setBadgeGravity(Gravity.CENTER);
        mAdapter = new FriendManagerAdapter(context, mData);
        mListView.setAdapter(mAdapter);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Must be set before getData runs, because the success callback plays it without a null
        // check.
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        getData();
    }

    @Override
    public void getEventMessage(EventCenter eventCenter) {
        // Only UPDATEFRIENDLIST is handled; any other code posted on the bus is ignored here.
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEFRIENDLIST:
                getData();
                break;
        }

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initListener() {
        // Each row click hands over a ready-made Bundle, which is passed unchanged to
        // DetailInfoActivity.
        mAdapter.setListener(bundle -> {
            startActivity(bundle, DetailInfoActivity.class);

        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }


    private void getData() {
        // Both success and fail dismiss this dialog, so every completed request closes it.
        showLoadingDialog();
        api.getFriendsList()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<FriendListDto>() {
                    @Override
                    public void success(FriendListDto response) {
                        dismissLoadingDialog();
                        // A null response leaves the list, the button and the badge as they were.
                        if (!CheckUtil.isNull(response)) {
                            mData.clear();
                            mData.addAll(response.getFriendList());
                            mAdapter.notifyDataSetChanged();
                            if (!response.isIsManager()) {
                                mBtnPermissionManager.setVisibility(View.GONE);
                            } else {
                                mBtnPermissionManager.setVisibility(View.VISIBLE);
                            }

                            mBadge.setBadgeNumber(response.getApplyCount());
                            // The ringtone plays only on a rise: with 2 stored and 3 received it
                            // plays, while 3 again or 1 stays silent; either way 3 or 1 then
                            // becomes the stored value.
                            if (lastApplyCount < response.getApplyCount()) {
                                ringtone.play();
                            }
                            lastApplyCount = response.getApplyCount();

                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // On failure the error code and message go to OfflineUtil, and the list
                        // keeps showing its previous contents.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }


    @OnClick({R.id.ll_new_friend, R.id.tv_back, R.id.btn_permission_manager})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_new_friend:
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 1);
                startActivity(bundle, NewFriendActivity.class);
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_permission_manager:
                // No extras are needed, so PermissionManagerActivity starts with a null bundle.
                startActivity(null, PermissionManagerActivity.class);
                break;
        }
    }

}
