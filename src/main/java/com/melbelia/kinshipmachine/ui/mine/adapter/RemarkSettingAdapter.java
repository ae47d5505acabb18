/*
 * Binds electronic fence rows with the fence name and a radius line. The radius text joins the
 * radius string resource, the raw radius value and the metres string resource in that order.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.trackListDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：RemarkSettingAdapter
 * 类描述：电子围栏列表，每行显示名称和半径
 */
public class RemarkSettingAdapter extends MBaseAdapter<trackListDto.FenceListBean> {

    public RemarkSettingAdapter(Context context, List<trackListDto.FenceListBean> mList) {
        super(context, mList, R.layout.item_remark_setting);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new RemarkViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, trackListDto.FenceListBean itemObject, int position) {
        // The cast relies on newView having tagged this view with a RemarkViewHolder.
        RemarkViewHolder holder = (RemarkViewHolder) convertView.getTag();
        holder.mTvName.setText(itemObject.getFencename());
        // The concatenation adds no separators, so any spacing between the parts must come from
        // the two string resources.
        holder.mTvRadius.setText(context.getString(R.string.radius) + itemObject.getRadius() + context.getString(R.string.metres));
    }

    class RemarkViewHolder {
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_radius)
        TextView mTvRadius;

        public RemarkViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
