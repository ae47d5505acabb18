/*
 * Binds phone book contacts as name-and-phone rows and hands the tapped contact's bean to
 * onTelSelected. The listener field is read on each tap, so it can be set at any time, and a null
 * one leaves taps without effect.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ContactListDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：BottomlistAdapter
 * 类描述：电话本联系人列表，点击一行回调该联系人
 */
public class BottomlistAdapter extends MBaseAdapter<ContactListDto.ContactListBean> {
    private onTelSelected select;

    public BottomlistAdapter(Context context, List<ContactListDto.ContactListBean> mList) {
        super(context, mList, R.layout.item_bottom_list);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new BottomViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, ContactListDto.ContactListBean itemObject, int position) {
        BottomViewHolder holder = (BottomViewHolder) convertView.getTag();
        holder.mTvName.setText(itemObject.getName());
        holder.mTvPhone.setText(itemObject.getPhone());
        // Rebinding replaces this listener, so a recycled row passes the bean it shows now.
        convertView.setOnClickListener(v -> {
            if (select != null) {
                select.onSelected(itemObject);
            }
        });
    }

    /**
     * Passing null turns taps off.
     */
    public void setOnSelectListener(onTelSelected select) {
        this.select = select;
    }

    public interface onTelSelected {
        /**
         * bean is the list item itself, as it was handed to holderView.
         */
        void onSelected(ContactListDto.ContactListBean bean);
    }

    class BottomViewHolder {
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_phone)
        TextView mTvPhone;

        public BottomViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
