/*
 * Shows a user's profile with a single action button whose meaning depends on the "tag" extra:
 * sending a request to a user found by search, accepting a received request, or re-sending a
 * request to a waiting applicant. onGetBundle reads tag, type and either a SearchDto or an
 * apply-list entry. init picks the title, the button text and which of those two objects fills the
 * views, and onViewClicked calls the matching API. On success the screen posts an UPDATEFRIENDLIST
 * event on the default EventBus and then finishes.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.RequestlistDto;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.glide.GlideUtil;
import com.library.widget.BGButton;

import org.greenrobot.eventbus.EventBus;

public class AgreeActivity extends BaseActivity {


    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.iv_sex)
    ImageView mIvSex;
    @BindView(R.id.tv_nick_name)
    TextView mTvNickName;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.et_verify_info)
    EditText mEtVerifyInfo;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.btn_agree)
    BGButton mBtnAgree;
    /**
     * Mode taken from "tag"; a value matching none of the three Contanst cases leaves the title,
     * button and fields as laid out, and the button then does nothing.
     */
    private int mTag;
    private SearchDto mResultBean;
    private RequestlistDto.AppplyListBean mAppplyListBean;
    /**
     * Passed unchanged to apply and agreeApply; it is 0 when the extra is absent.
     */
    private int type;

    @Override
    protected int getViewId() {
        return R.layout.activity_agree;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        if (bundle != null) {
            mTag = bundle.getInt("tag");
            type = bundle.getInt("type");
            mResultBean = (SearchDto) bundle.getSerializable("ResultBean");
            mAppplyListBean = (RequestlistDto.AppplyListBean) bundle.getSerializable("AppplyListBean");
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The same mode value also picks the touch handling in initListener and the API call in
        // onViewClicked.
        switch (mTag) {
            case Contanst.SEARCHTOAPPLY:
                mTvContent.setText(context.getResources().getString(R.string.detail_info));
                mBtnAgree.setText(context.getResources().getString(R.string.add_friend));
                initSearchFriendData();
                break;
            case Contanst.AGREETOAPPLYFRIEND:
                mTvContent.setText(context.getResources().getString(R.string.user_info));
                mBtnAgree.setText(context.getResources().getString(R.string.agree_add));
                // Both request modes expect the AppplyListBean extra, because setFriendInfo reads
                // it directly.
                setFriendInfo();
                break;
            case Contanst.WAITINGFORAPPLY:
                mTvContent.setText(context.getResources().getString(R.string.detail_info));
                mBtnAgree.setText(context.getResources().getString(R.string.agree_add));
                setFriendInfo();
                break;
        }

    }

    /**
     * The user name fills both the name row and the nickname row, and the applicant's remark
     * appears in the verify field.
     */
    private void setFriendInfo() {
        GlideUtil.load(mAppplyListBean.getAvatar(), mIvAvatar);
        mTvName.setText(getString(R.string.name) + " :" + mAppplyListBean.getUserName());
        mTvNickName.setText(mAppplyListBean.getUserName());
        mEtVerifyInfo.setText(mAppplyListBean.getApplyRemark());
        // Made non-focusable and disabled so the applicant's remark cannot be edited in these
        // modes.
        mEtVerifyInfo.setFocusable(false);
        mEtVerifyInfo.setEnabled(false);
        int sex = mAppplyListBean.getSex();
        // Sex 0 shows the boy icon and 1 the girl icon; any other value keeps the layout's image.
        if (sex == 0) {
            mIvSex.setImageResource(R.mipmap.b_ic_boy);
        } else if (sex == 1) {
            mIvSex.setImageResource(R.mipmap.b_ic_girl);
        }

        mTvPhoneNumber.setText(mAppplyListBean.getPhone());

        mTvLocation.setText(mAppplyListBean.getLocation());
    }

    /**
     * In search mode the verify field stays editable so the user can type the request message, and
     * the nickname row shows the search result's remark.
     */
    private void initSearchFriendData() {
        if (mResultBean != null) {
            GlideUtil.load(mResultBean.getAvatar(), mIvAvatar);
            int sex = mResultBean.getSex();
            if (sex == 0) {
                mIvSex.setImageResource(R.mipmap.b_ic_boy);
            } else if (sex == 1) {
                mIvSex.setImageResource(R.mipmap.b_ic_girl);
            }
            mTvName.setText(getString(R.string.name) + " :" + mResultBean.getUserName());
            mTvPhoneNumber.setText(mResultBean.getPhone());
            mTvLocation.setText(mResultBean.getLocation());
            mTvNickName.setText(mResultBean.getRemark());
        }
    }

    @Override
    protected void initListener() {
        switch (mTag) {
            case Contanst.WAITINGFORAPPLY:
                // Lets a long remark scroll itself: while the field can move either way, the
                // parent is asked not to intercept the gesture, and it gets the gesture back on
                // finger-up. Returning false keeps the EditText's own touch handling.
                mEtVerifyInfo.setOnTouchListener((touchedView, event) -> {
                    if (touchedView.getId() == R.id.et_verify_info && isCanScrollVertical()) {
                        touchedView.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            touchedView.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                });
                break;
        }
    }

    private boolean isCanScrollVertical() {
        // Direction -1 checks for room to scroll up, and 1 checks for room to scroll down.
        return mEtVerifyInfo.canScrollVertically(-1) || mEtVerifyInfo.canScrollVertically(1);
    }


    @OnClick({R.id.tv_back, R.id.btn_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_agree:
                switch (mTag) {
                    case Contanst.SEARCHTOAPPLY:
                        //添加好友
                        if (mResultBean != null)
                            addFriend(mResultBean.getDestUid(), mEtVerifyInfo.getText().toString());
                        break;
                    case Contanst.AGREETOAPPLYFRIEND:
                        applyAgree();
                        break;
                    case Contanst.WAITINGFORAPPLY:
                        // Sends to the applicant, using the remark their request showed in the
                        // read-only field.
                        if (mAppplyListBean != null)
                            addFriend(mAppplyListBean.getDestUid(), mEtVerifyInfo.getText().toString());
                        break;
                }
                break;
        }
    }

    private void applyAgree() {
        // Goes ahead only when the request carries an apply id, although the call itself sends the
        // applicant's uid, remark and type.
        if (!CheckUtil.isNull(mAppplyListBean.getApplyId())) {
            showLoadingDialog();
            Http.http.createApi(MachineApi.class)
                    .agreeApply(mAppplyListBean.getDestUid(),
                            mAppplyListBean.getApplyRemark(),
                            type)
                    .compose(context.applySchedulers())
                    .subscribe(new RequestCallBack<EmptyDto>() {
                        @Override
                        public void success(EmptyDto response) {
                            // Friend-list subscribers hear of the change before this screen
                            // closes.
                            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                            dismissLoadingDialog();
                            finish();
                        }

                        @Override
                        public void fail(final int errCode, final String errStr) {
                            dismissLoadingDialog();
                            OfflineUtil.dealOffline(context, errStr, errCode);
                        }
                    });
        }
    }


    /**
     * Sends a friend request to destUid with the given remark and this screen's type. The loading
     * dialog is dismissed on both outcomes, and a failure keeps the screen open for another try.
     */
    private void addFriend(long destUid, String remark) {
        showLoadingDialog();
        Http.http.createApi(MachineApi.class)
                .apply(destUid, remark, type)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                        showMessage(getString(R.string.add_succeed));
                        dismissLoadingDialog();
                        finish();
                    }

                    @Override
                    public void fail(final int errCode, final String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }
}
