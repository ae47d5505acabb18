/*
 * Binds SMS receipt rows with phone, creation time and content, each set straight from the
 * MessageListBean without formatting. The rows have no click handling.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.MessageDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：SmsAdapter
 * 类描述：短信回执列表，每行显示号码、时间和内容
 */
public class SmsAdapter extends MBaseAdapter<MessageDto.MessageListBean> {

    public SmsAdapter(Context context, List<MessageDto.MessageListBean> mList) {
        super(context, mList, R.layout.item_sms);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new SmsViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, MessageDto.MessageListBean itemObject, int position) {
        // holderView depends on newView having stored the SmsViewHolder tag on this view.
        SmsViewHolder holder = (SmsViewHolder) convertView.getTag();
        holder.mTvPhone.setText(itemObject.getPhone());
        holder.mTvTime.setText(itemObject.getCreateTime());
        // All three fields are overwritten on every bind, so a recycled row keeps nothing from its
        // previous message.
        holder.mTvContent.setText(itemObject.getContent());
    }

    class SmsViewHolder {
        @BindView(R.id.tv_phone)
        TextView mTvPhone;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_content)
        TextView mTvContent;

        public SmsViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
