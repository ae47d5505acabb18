/*
 * Binds the notice list with each notice's title and creation time and reports a row tap to
 * onItemClick as the row's position. The click handler is reset on every bind, so a recycled row
 * reports the position it was last bound to.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.NoticeDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：NoticeAdapter
 * 类描述：系统通知列表，点击一行回调其位置
 */
public class NoticeAdapter extends MBaseAdapter<NoticeDto> {
    /**
     * Null until setItemClick is called; it is checked on each tap, so without it taps do nothing.
     */
    private onItemClick itemClick;

    public NoticeAdapter(Context context, List<NoticeDto> mList) {
        super(context, mList, R.layout.item_notice);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new NoticeViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, NoticeDto itemObject, int position) {
        NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();
        holder.mTvTitle.setText(itemObject.getTitle());
        holder.mTvTime.setText(itemObject.getCreateTime());
        // The row reports its click itself, since the swipe list wraps the row views.
        convertView.setOnClickListener(v -> {
            if (itemClick != null) {
                // position is the list index the row was bound with, so the caller looks the
                // NoticeDto up in its own list. The index goes stale if that list changes without
                // a rebind.
                itemClick.onClick(position);
            }
        });
    }

    public void setItemClick(onItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface onItemClick {
        void onClick(int position);
    }

    class NoticeViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_time)
        TextView mTvTime;

        public NoticeViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
