/*
 * Binds contacts as name-and-phone rows and highlights the one row whose position equals the
 * public selectPos field. The adapter never changes selectPos itself. The caller sets it and must
 * then have the rows bound again before the new highlight appears.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ContanctInfoDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：ContactAdapter
 * 类描述：联系人选择列表，selectPos 所在行高亮
 */
public class ContactAdapter extends MBaseAdapter<ContanctInfoDto> {
    /**
     * -1 means nothing is selected, since no row position is negative.
     */
    public int selectPos = -1;

    /**
     * selectPos refers to a position, not a contact. For example, if row 0 is removed while
     * selectPos is 1, the highlight lands on the contact that was at row 2.
     */
    public ContactAdapter(Context context, List<ContanctInfoDto> mList) {
        super(context, mList, R.layout.item_contact);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new ContactViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, ContanctInfoDto itemObject, int position) {
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        holder.mTvName.setText(itemObject.getName());
        holder.mTvPhone.setText(itemObject.getPhone());
        // Both branches are set because rows are recycled.
        convertView.setBackgroundResource(selectPos == position ? R.color.adapters_selected : R.color.white);
    }

    class ContactViewHolder {
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_phone)
        TextView mTvPhone;

        public ContactViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
