/*
 * Binds the permission list and maps each user's role to a status label and a tap callback. Both
 * places use the same precedence: manager wins over auth, and auth wins over neither. So a user
 * flagged as both manager and authorized shows the manager label and raises onManager. The label
 * text comes from string resources through setText(int).
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ManagerListDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

/**
 * 类名称：PermissionManagerAdapter
 * 类描述：权限管理列表。管理员行点击为 onManager，已授权行为 onHasAuth，未授权行为 onAuth。
 */
public class PermissionManagerAdapter extends MBaseAdapter<ManagerListDto> {
    private OnViewClickListener mOnViewClickListener;

    public PermissionManagerAdapter(Context context, List<ManagerListDto> mList) {
        super(context, mList, R.layout.item_permission_manager);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new PermissionViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, ManagerListDto itemObject, int position) {
        PermissionViewHolder holder = (PermissionViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        holder.mTvName.setText(itemObject.getUserName());
        // Manager is checked before auth. If this order changes, the click handler below must
        // change the same way so that the label and the callback still agree.
        if (itemObject.isManager()) {
            holder.mTvStatus.setText(R.string.adapters_manager);
        } else if (itemObject.isAuth()) {
            holder.mTvStatus.setText(R.string.adapters_authorized);
        } else {
            holder.mTvStatus.setText(R.string.adapters_unauthorized);
        }
        // The flags are read again from the bean at tap time, so if they change after binding, the
        // callback can differ from the shown label until the row is bound again.
        convertView.setOnClickListener(v -> {
            if (mOnViewClickListener == null) {
                return;
            }
            if (itemObject.isManager()) {
                // onManager carries no id, unlike the other two callbacks.
                mOnViewClickListener.onManager();
            } else if (itemObject.isAuth()) {
                mOnViewClickListener.onHasAuth(itemObject.getDestUid());
            } else {
                mOnViewClickListener.onAuth(itemObject.getDestUid());
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener mOnViewClickListener) {
        this.mOnViewClickListener = mOnViewClickListener;
    }

    /**
     * onAuth serves unauthorized users and onHasAuth serves authorized ones; both receive the
     * row's destUid.
     */
    public interface OnViewClickListener {
        void onAuth(long id);

        void onManager();

        void onHasAuth(long id);
    }

    class PermissionViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_status)
        TextView mTvStatus;

        public PermissionViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
