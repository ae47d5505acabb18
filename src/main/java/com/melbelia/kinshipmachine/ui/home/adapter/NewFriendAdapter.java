/*
 * Binds the friend request list and routes taps to one of three callbacks by the request's status.
 * holderView shows the avatar, the name and the request remark. It decides once per bind whether
 * the request is agreed (status 1), then uses that flag twice: to show either the agree button or
 * the status label, and to pick which callback a row tap raises. The agree button always raises
 * onAgreed with the row's bean. Listeners are looked up at tap time, so a null listener just
 * ignores taps.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.RequestlistDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

/**
 * 类名称：NewFriendAdapter
 * 类描述：新的朋友（好友申请）列表。status 1 为已同意，其它为待验证：
 * 待验证的行显示“同意”按钮，点按钮为 onAgreed，点行为 onWaitVerify；已同意的行点击为 onHasAgreed。
 */
public class NewFriendAdapter extends MBaseAdapter<RequestlistDto.AppplyListBean> {
    private OnViewClickListener mOnViewClickListener;

    public NewFriendAdapter(Context context, List<RequestlistDto.AppplyListBean> mList) {
        super(context, mList, R.layout.item_new_friend);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new NewFriendViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, RequestlistDto.AppplyListBean itemObject, int position) {
        NewFriendViewHolder holder = (NewFriendViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        holder.mTvName.setText(itemObject.getUserName());
        holder.mTvRemark.setText(itemObject.getApplyRemark());
        // Any status other than 1, including 0 or an unknown value, counts as waiting for
        // verification.
        boolean agreed = itemObject.getStatus() == 1;
        // Both branches are set because rows are recycled.
        holder.mBtnAgree.setVisibility(agreed ? View.GONE : View.VISIBLE);
        holder.mTvStatus.setVisibility(agreed ? View.VISIBLE : View.GONE);
        // The agree button is hidden on agreed rows, so onAgreed only comes from a request that
        // was pending when the row was bound.
        holder.mBtnAgree.setOnClickListener(v -> {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onAgreed(itemObject);
            }
        });
        // agreed is captured at bind time, so the row keeps taking the branch it was bound with
        // until it is bound again.
        convertView.setOnClickListener(v -> {
            if (mOnViewClickListener == null) {
                return;
            }
            if (agreed) {
                mOnViewClickListener.onHasAgreed(itemObject);
            } else {
                mOnViewClickListener.onWaitVerify(itemObject);
            }
        });
    }

    /**
     * Passing null makes both the button and the row ignore taps.
     */
    public void setOnViewClickListener(OnViewClickListener mOnViewClickListener) {
        this.mOnViewClickListener = mOnViewClickListener;
    }

    /**
     * onAgreed comes from the button, while onWaitVerify and onHasAgreed come from the row; each
     * receives the bound bean itself.
     */
    public interface OnViewClickListener {
        void onAgreed(RequestlistDto.AppplyListBean itemObject);

        void onWaitVerify(RequestlistDto.AppplyListBean itemObject);

        void onHasAgreed(RequestlistDto.AppplyListBean itemObject);
    }

    class NewFriendViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_remark)
        TextView mTvRemark;
        @BindView(R.id.btn_agree)
        TextView mBtnAgree;
        @BindView(R.id.tv_status)
        TextView mTvStatus;

        public NewFriendViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
