/*
 * Lists the user's friends and plays alerts for new activity. On init it sets up a badge for the
 * pending friend-request count, an adapter over mData and the default notification sound, then
 * loads the list with interphone. Each load caches the app user's topic, phone and avatar in Hawk,
 * posts the home red-dot state, refills mData in place, rings when the request count has grown,
 * and stops the pull-down indicator. Bus events reload the list and red dots, or ring and vibrate
 * for a voice message from a friend who is not muted. Picking a friend needs both permissions; it
 * then opens the conversation and releases that friend's mark, which triggers another reload.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.Manifest;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.FriendListDto;
import com.melbelia.kinshipmachine.dto.RedPointDto;
import com.melbelia.kinshipmachine.ui.home.adapter.HomeAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseFragment;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.library.widget.NListView;
import com.library.widget.refreshlayout.RefreshLayout;
import com.library.widget.refreshlayout.RefreshLayoutDirection;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.tv_red_point)
    TextView mTvRedPoint;
    @BindView(R.id.list_view)
    NListView mListView;
    @BindView(R.id.ref_layout)
    RefreshLayout refLayout;
    private HomeAdapter mAdapter;
    /**
     * The adapter holds this same list object, so reloads clear and refill it rather than
     * replacing it.
     */
    private List<FriendListDto.FriendListBean> mData = new ArrayList<>();

    private Badge mBadge;
    private Vibrator vibrator;
    private Ringtone ringtone;
    private static boolean isVoice = true;
    /**
     * Static, so it outlives a recreated fragment within the process. Because it starts at 0, the
     * first load with any pending requests rings. For example, counts of 0 then 2 ring, 2 then 2
     * do not, and 3 then 1 do not but store 1.
     */
    private static int lastApplyCount = 0;


    @Override
    protected int getViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Attached to the red-point text view. It shows the request count set in interphone, with
        // no shadow, aligned to the end and centred vertically.
        mBadge = new QBadgeView(context).bindTarget(mTvRedPoint);
        mBadge.setShowShadow(false);
        mBadge.setBadgeBackgroundColor(context.getResources().getColor(R.color.mainColor));
        mBadge.setBadgeTextColor(context.getResources().getColor(R.color.bgColor));
        mBadge.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.px24dp), false);
        mBadge.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        mAdapter = new HomeAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        interphone();

        // The default notification sound, fetched with the application context. It is played both
        // for a rise in the request count and for incoming voice messages.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone =  RingtoneManager.getRingtone(context.getApplicationContext(), uri);
    }

    @Override
    public void getEventMessage(EventCenter center) {
        switch (center.getCode()){
            case Contanst.UPDATEFRIENDLIST:
                interphone();
                updateRedPoint();
                break;
            case Contanst.UPDATEVOICE:
                // All three Hawk switches default to true when never set. The event data is the
                // sender's topic, matched against both topics of each friend; notifation 0 means
                // alerts are allowed. Every matching entry alerts again, so two matching friends
                // ring twice.
                if (Hawk.get("is_open_new_msg_tip", true)) {
                    String senderTopic = (String) center.getData();
                    for (FriendListDto.FriendListBean friend : mData) {
                        if (friend.getDeviceTopic().equals(senderTopic)||friend.getUserTopic().equals(senderTopic)) {
                            if (friend.getNotifation()==0) {
                                if (Hawk.get("is_open_voice", true)) {
                                    ringtone.play();
                                }
                                if (Hawk.get("is_open_vibrate", true)) {
                                    vibrate();
                                }
                            }
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * The vibrator service is looked up on first use and reused after that. Each call vibrates for
     * 500 ms.
     */
    private void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }

    private void updateRedPoint() {
        // Each flag becomes a 1 or 0 payload on its own event: UPDATEMOCK_HOME for the talk dot
        // and UPDATEMOCK_MACHINE for the manage dot.
        Http.http.createApi(MachineApi.class).getRedPoint().compose(applySchedulers()).subscribe(new RequestCallBack<RedPointDto>() {
            @Override
            public void success(RedPointDto response) {
                // 对讲红点
                if (response.isInterphoneRed()) {
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_HOME,1));

                } else {
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_HOME,0));
                }

                // 管理红点
                if (response.isManageRed()) {
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_MACHINE,1));
                } else {
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_MACHINE,0));
                }
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }


    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    private void interphone() {
        Http.http.createApi(MachineApi.class).interphone().compose(context.applySchedulers()).subscribe(new RequestCallBack<FriendListDto>() {
            @Override
            public void success(FriendListDto response) {
                // A null response leaves the list, badge and cached ids unchanged; the pull-down
                // indicator stops either way.
                if(!CheckUtil.isNull(response)){
                // APPUSERID and appTopic both receive the app topic. DetailInfoActivity joins
                // APPUSERID to a friend's topic to form the cache key it deletes.
                Hawk.put(Contanst.APPUSERID,response.getAppTopic());
                Hawk.put("appUserPhone",response.getAppUserPhone());
                Hawk.put("avatar",response.getAppUserAvatar());
                Hawk.put("appTopic",response.getAppTopic());
                    LogUtil.e("APPTOPIC",response.getAppTopic()+"");
                    // This sets the home dot from the list response itself, and updateRedPoint can
                    // set it again after an UPDATEFRIENDLIST event.
                    if (response.getHasNewMsg()) {
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_HOME, 1));

                    } else {
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMOCK_HOME, 0));
                    }
                mData.clear();
                mData.addAll(response.getFriendList()) ;
                mAdapter.notifyDataSetChanged();
                // Compare before updating lastApplyCount. Otherwise the count would never be seen
                // to grow.
                if (lastApplyCount<response.getApplyCount()){
                    ringtone.play();
                }
                lastApplyCount = response.getApplyCount();
                mBadge.setBadgeNumber(response.getApplyCount());
                // Passes the new list size to onLoad, while the failure and null paths pass the
                // current size. Each path therefore stops the refresh indicator.
                onLoad(response.getFriendList().size());
                } else {
                    onLoad(mData.size());
                }
            }

            @Override
            public void fail(int errCode, String message) {
                onLoad(mData.size());
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    @Override
    protected void initListener() {
        // Each selection requests both permissions first. On success it writes the friend's topic
        // to Hawk, opens the conversation with jump set to the friend's type and the token, then
        // releases the mark.
        mAdapter.setOnSelectedListener((destUid, name, phone, friendTopic, avatar, type, token) -> {
            RxPermissions permissions = new RxPermissions(getActivity());
            permissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE).subscribe(permission -> {
                if (permission) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("destUid", destUid);
                    bundle.putString("name",name);
                    bundle.putString("phone", phone);
                    Hawk.put("friendTopic",friendTopic);
                    bundle.putString("avatar",avatar);
                    bundle.putInt("jump",type);
                    bundle.putString("token", token);
                    startActivity(bundle, ConversationActivity.class);
                    // Runs right after the conversation starts, and its success reloads the list
                    // so the released mark is reflected.
                    markRelease(token);
                } else {
                    showMessage(getString(R.string.give_permission));
                }
            });
        });

        refLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // 下拉刷新
                interphone();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
    }

    private void markRelease(String token) {
        Http.http.createApi(MachineApi.class).releaseMark(token).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                interphone();
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });

    }

    /**
     * Both branches set TOP, so only pull-down refresh is enabled whatever the size. A null
     * refLayout makes this a no-op.
     */
    public void onLoad(int size) {
        if (refLayout != null) {
            // Stops the pull-down indicator once the request has ended.
            if (refLayout.isRefreshing()) refLayout.setRefreshing(false);
            if (size < 10) {
                refLayout.setDirection(RefreshLayoutDirection.TOP);
            } else
                refLayout.setDirection(RefreshLayoutDirection.TOP);
        }
    }


    /**
     * The request row opens NewFriendActivity with tag 0 and type 1. The other two buttons start
     * their screens with no bundle.
     */
    @OnClick({R.id.iv_add, R.id.ll_container, R.id.iv_contact})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                startActivity(null, AddFriendActivity.class);
                break;
            case R.id.iv_contact:
                startActivity(null, MineInfoActivity.class);
                break;
            case R.id.ll_container:
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                bundle.putInt("type", 1);
                startActivity(bundle, NewFriendActivity.class);
                break;
        }
    }

}
