/*
 * Shows one friend's details and lets the user change that friendship. On init it requests the
 * details for the destUid and type read in onGetBundle, then setUserData fills the views, stores
 * the loaded user and chooses friendTopic, which it writes to Hawk. Clicks update the remark, top
 * and mute flags, delete the friend after confirmation, or open ConversationActivity once both
 * permissions are granted. Every request sends the shared destUid and type, and failures go to
 * OfflineUtil. Saving a remark reloads the details, and deleting or muting posts UPDATEFRIENDLIST
 * so the home list reloads.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.AlertDialogFragment;
import com.melbelia.kinshipmachine.dialog.ResetMarkDialog;
import com.melbelia.kinshipmachine.dto.FriendDetailInfoDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.glide.GlideUtil;
import com.library.widget.BGButton;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;

public class DetailInfoActivity extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_nick_name)
    TextView mTvNickName;
    @BindView(R.id.tv_remark)
    TextView mTvRemark;
    @BindView(R.id.iv_sex)
    ImageView mIvSex;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.cb_top_chat)
    CheckBox cbTopChat;
    @BindView(R.id.cb_anti_msg)
    CheckBox cbAntiMsg;
    @BindView(R.id.btn_delete)
    BGButton btnDelete;
    @BindView(R.id.btn_send_msg)
    BGButton btnSendMsg;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.rl_remark)
    RelativeLayout rlRemark;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    /**
     * A single API proxy is created per activity instance, and every request on this screen goes
     * through it.
     */
    private MachineApi api = Http.http.createApi(MachineApi.class);
    /**
     * Starts as the id from the bundle and is replaced by the server's destUid on each successful
     * load, so later clicks act on the loaded value.
     */
    private long destUid;
    private AlertDialogFragment dialogFragment = new AlertDialogFragment();
    private String name;
    private FriendDetailInfoDto user;
    /**
     * The default of 1 only lasts until onGetBundle, where Bundle.getInt gives 0 if the key is
     * missing. Type 1 uses the user topic and any other value uses the device topic. Type 2 hides
     * delete, and types 3 and 4 hide send.
     */
    private int type=1;
    private ResetMarkDialog remarkDialog;
    private String phone;
    /**
     * Also forms the prefix of the Hawk key that removeFriend deletes after a successful removal.
     */
    private String friendTopic;


    @Override
    protected int getViewId() {
        return R.layout.activity_detail_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.detail_info));

        // Passes the field as set in onGetBundle; the method's parameter of the same name shadows
        // it.
        getUserInfoData(destUid);

    }

    private void getUserInfoData(long destUid) {
        // The result reaches the views only through setUserData on success. A failed load leaves
        // every view and field as it was.
        api.getFriendDetailInfo(destUid,type).compose(applySchedulers()).subscribe(new RequestCallBack<FriendDetailInfoDto>() {
            @Override
            public void success(FriendDetailInfoDto response) {
                setUserData(response);
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    /**
     * Stores the loaded user so the send button can work, and keeps name, phone and destUid for
     * later clicks. The type-based button hiding and the Hawk write also run when info is null.
     */
    private void setUserData(FriendDetailInfoDto info) {
        if (info != null) {
            user = info;
            GlideUtil.load(info.getAvatar(), mIvAvatar);
            name = info.getUserName();

            // With a remark set, the remark is the main name and the nickname line shows
            // "nickname:userName". Without one, the user name is shown and the nickname line is
            // cleared.
            if (!info.getRemark().isEmpty()) {
                mTvName.setText(info.getRemark());
                mTvNickName.setText(getString(R.string.nickname) + ":" + info.getUserName());
            } else {
                mTvName.setText(info.getUserName());
                mTvNickName.setText("");
            }
            mTvRemark.setText(info.getRemark());
            tvPhone.setText(getString(R.string.phone)+": "+info.getPhone());
            // Sex 0 shows the boy icon and 1 the girl icon. Any other value leaves the image as it
            // is.
            switch (info.getSex()) {
                case 0:
                    mIvSex.setImageResource(R.mipmap.b_ic_boy);
                    break;
                case 1:
                    mIvSex.setImageResource(R.mipmap.b_ic_girl);
                    break;
            }
            destUid=info.getDestUid();
            phone = info.getPhone();
            mTvPhoneNumber.setText(info.getPhone());
            mTvLocation.setText(info.getLocation());
            mTvBirthday.setText(info.getBirthday());

            // Only 1 counts as pinned; 0 and any other value uncheck the box. The mute box below
            // works the same way.
            if (info.getTop() == 1) {
                cbTopChat.setChecked(true);
            } else {
                cbTopChat.setChecked(false);
            }
            if (info.getNotifation() == 1) {
                cbAntiMsg.setChecked(true);
            } else {
                cbAntiMsg.setChecked(false);
            }
        }

        // When info is null, friendTopic keeps its previous value, which is null before the first
        // load. That value is still written to "friendTopic" below.
        if (info != null) {
            if(type==1) {
               friendTopic=info.getUserTopic();
            }else {
                friendTopic=info.getDeviceTopic();
            }
        }

        // These branches only ever hide buttons. Nothing in this class makes them visible again,
        // so the layout's state stands for the other types.
        if(type==2) {
            btnDelete.setVisibility(View.GONE);
        }

        if(type==3||type==4) {
            btnSendMsg.setVisibility(View.GONE);
        }

        // The same key is written by HomeFragment when a friend is picked, so this overwrites it
        // with the topic for the friend shown here.
        Hawk.put("friendTopic",friendTopic);
     }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // Bundle.getLong gives 0 when "destUid" is missing, so the first request would then be
        // made for id 0.
        destUid = bundle.getLong("destUid");
        type=bundle.getInt("type");
    }

    @OnClick({R.id.tv_back, R.id.rl_remark, R.id.btn_send_msg, R.id.cb_top_chat, R.id.cb_anti_msg, R.id.btn_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.rl_remark:
                // A new dialog is built on each click and kept in the field so onDestroy can
                // dismiss it. The save listener is attached after show and reads destUid when it
                // fires.
                remarkDialog = new ResetMarkDialog();
                remarkDialog.show(getFragmentManager(), "");
                remarkDialog.setListener(remark -> {
                    resetMark(destUid, remark);
                    remarkDialog.dismiss();
                });
                break;
            case R.id.btn_send_msg:
                // Until the details have loaded there is no friend's topic to talk on.
                if (user == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putLong("destUid", destUid);
                bundle.putString("name", name);
                // The remark is used when it is non-empty, otherwise the friend's name.
                if (!mTvRemark.getText().toString().equals("")) {
                    bundle.putString("name", mTvRemark.getText().toString());
                } else {
                    bundle.putString("name", name);
                }
                bundle.putString("phone", phone);
                // Closes a conversation screen that is already open, through its static reference,
                // before this one opens another.
                if (ConversationActivity.lastActivity !=null){
                    ConversationActivity.lastActivity.finish();
                }

                // RxPermissions emits true only when both audio and phone permissions are granted.
                // In that case avatar and jump (the current type) are added, the conversation
                // opens and this screen finishes; a denial only shows a message.
                RxPermissions permissions = new RxPermissions(this);
                permissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE).subscribe(permission -> {
                    if (permission) {
                        bundle.putString("avatar", user.getAvatar());
                        bundle.putInt("jump",type);
                        startActivity(bundle, ConversationActivity.class);
                        finish();
                    }else {
                        showMessage(getString(R.string.call_voice_permission));
                    }
                });
                break;
            case R.id.cb_top_chat:
                // A CheckBox has already toggled itself when the click handler runs, so isChecked
                // is the new state: checking sends 1 and unchecking sends 0.
                if (cbTopChat.isChecked()) {
                    setTop(1);
                } else {
                    setTop(0);
                }
                break;
            case R.id.cb_anti_msg:
                if (cbAntiMsg.isChecked()) {
                    setNotifation(1);
                } else {
                    setNotifation(0);
                }
                break;
            case R.id.btn_delete:
                showDeleteDialog(destUid);
                break;
        }
    }

    /**
     * On success the details are reloaded, which updates the remark, the main name and the
     * nickname line together.
     */
    private void resetMark(long destUid, String remark) {
        api.setRemark(destUid, remark,type).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                getUserInfoData(destUid);
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });

    }

    /**
     * The same dialogFragment instance is reused for every delete. Its listener is set after show,
     * the positive button starts removeFriend, and the negative button only dismisses.
     */
    private void showDeleteDialog(long id) {
        dialogFragment.show(getFragmentManager(), "");
        dialogFragment.setClickListener(new AlertDialogFragment.onClick() {
            @Override
            public void onBtnPosClick(DialogInterface dialog) {
                removeFriend(id);
            }

            @Override
            public void onBtnNagClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void removeFriend(long userId) {
        api.removeFriends(userId,type).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                // Order matters here. The conversation screen is closed, this screen finishes, and
                // 5007 makes the home list reload. The cached entry is then removed: with
                // friendTopic "t1" and app user id "u9", the key is "t1-u9".
                showMessage(getString(R.string.delete_succeed));
                AppManager.get().finishActivityOnlyWithClsActivity(ConversationActivity.class);
                finish();
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                Hawk.delete(friendTopic+"-"+Hawk.get(Contanst.APPUSERID));
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    /**
     * Success only shows a message. Unlike setNotifation, it posts no list update.
     */
    private void setTop(int top) {
        api.setTop(destUid, top,type).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                showMessage(getString(R.string.reset_succeed));
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    /**
     * Success posts UPDATEFRIENDLIST, so HomeFragment reloads the list whose notifation values
     * decide whether new voice messages ring or vibrate.
     */
    private void setNotifation(int notifation) {
        api.setNotifation(destUid, notifation,type).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                showMessage(getString(R.string.reset_succeed));
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
            }

            @Override
            public void fail(int errCode, String message) {
                OfflineUtil.dealOffline(context, message, errCode);
            }
        });
    }

    /**
     * Dismisses either dialog if it is still showing, so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remarkDialog != null) {
            if (remarkDialog.isVisible()) {
                remarkDialog.dismiss();
            }
        }
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }
}
