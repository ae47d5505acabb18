/*
 * Binds the home list of friends and machines and turns a row tap into a call on
 * OnSelectedListener. holderView fills the avatar, the display name, the last message time and an
 * unread badge from the row's FriendListBean. It then installs a click listener that reports the
 * contact's id, the shown name, phone, the topic that matches its type, avatar, type and token.
 * The listener field is read at tap time, not bind time, so it may be set before or after the list
 * is shown. With a null listener, taps do nothing.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.FriendListDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.CheckUtil;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

/**
 * 类名称：HomeAdapter
 * 类描述：首页对讲列表（好友和亲情机），点击一行进入对话
 */
public class HomeAdapter extends MBaseAdapter<FriendListDto.FriendListBean> {
    /**
     * Null until setOnSelectedListener is called; every row's click handler shares it.
     */
    private OnSelectedListener mOnSelectedListener;

    public HomeAdapter(Context context, List<FriendListDto.FriendListBean> mList) {
        super(context, mList, R.layout.item_home);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new HomeViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, FriendListDto.FriendListBean itemObject, int position) {
        HomeViewHolder holder = (HomeViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        // The remark, when set, is shown instead of the nickname.
        String name = CheckUtil.isNull(itemObject.getRemark()) ? itemObject.getUserName() : itemObject.getRemark();
        holder.mTvName.setText(name);
        holder.mTvTime.setText(itemObject.getLastMsgTime());
        // Only a positive count shows the badge; for example, 3 shows "3". A count of zero or less
        // hides it, and the GONE branch clears a badge left on a recycled row.
        if (itemObject.getMsgNum() > 0) {
            holder.mTvMsgNum.setVisibility(View.VISIBLE);
            holder.mTvMsgNum.setText(String.valueOf(itemObject.getMsgNum()));
        } else {
            holder.mTvMsgNum.setVisibility(View.GONE);
        }
        // Each bind replaces the row's click listener, so a recycled view reports the bean it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(v -> {
            if (mOnSelectedListener != null) {
                // A friend (type 1) is reached on its user topic, a machine on its device topic,
                // as DetailInfoActivity does.
                String topic = itemObject.getType() == 1 ? itemObject.getUserTopic() : itemObject.getDeviceTopic();
                // name is the same remark-or-nickname text the row displays, so the callee gets
                // what the user tapped on.
                mOnSelectedListener.onSelected(itemObject.getDestUid(), name, itemObject.getPhone(), topic,
                        itemObject.getAvatar(), itemObject.getType(), itemObject.getDestToken());
            }
        });
    }

    /**
     * Passing null turns row taps off.
     */
    public void setOnSelectedListener(OnSelectedListener mOnSelectedListener) {
        this.mOnSelectedListener = mOnSelectedListener;
    }

    public interface OnSelectedListener {
        /**
         * friendTopic gets the user topic for type 1 and the device topic for any other type.
         */
        void onSelected(long destUid, String name, String phone, String friendTopic, String avatar, int type, String token);
    }

    class HomeViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_msg_num)
        TextView mTvMsgNum;

        public HomeViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
