/*
 * Binds the friend management list with avatar, display name and phone. The display name is the
 * remark unless CheckUtil.isNull rejects it, in which case the user name is shown. On a tap, the
 * friend's destUid and type are packed into a Bundle for onFriendClick. A new Bundle is built for
 * every tap, so the callee may keep or change it without affecting other rows.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.os.Bundle;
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
 * 类名称：FriendManagerAdapter
 * 类描述：好友管理列表，点击一行回调 DetailInfoActivity 所需的 destUid 和 type
 */
public class FriendManagerAdapter extends MBaseAdapter<FriendListDto.FriendListBean> {
    private onFriendClick click;

    public FriendManagerAdapter(Context context, List<FriendListDto.FriendListBean> mList) {
        super(context, mList, R.layout.item_friend_manager);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new FriendViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, FriendListDto.FriendListBean itemObject, int position) {
        FriendViewHolder holder = (FriendViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        holder.mTvName.setText(CheckUtil.isNull(itemObject.getRemark()) ? itemObject.getUserName() : itemObject.getRemark());
        holder.mTvPhone.setText(itemObject.getPhone());
        // Rebinding replaces this listener, so a recycled row reports the friend it shows now.
        convertView.setOnClickListener(v -> {
            if (click != null) {
                // The receiver must read "destUid" as a long and "type" as an int. Reading a key
                // as another type returns that getter's default value.
                Bundle bundle = new Bundle();
                bundle.putLong("destUid", itemObject.getDestUid());
                bundle.putInt("type", itemObject.getType());
                click.onClick(bundle);
            }
        });
    }

    /**
     * Passing null turns taps off.
     */
    public void setListener(onFriendClick click) {
        this.click = click;
    }

    public interface onFriendClick {
        void onClick(Bundle bundle);
    }

    class FriendViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_phone)
        TextView mTvPhone;

        public FriendViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
