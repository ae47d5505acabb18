/*
 * Feeds the horizontal key strip with one row per fast key, built directly on
 * RecyclerView.Adapter. onBindViewHolder shows the key label, picks the bound or unbound
 * background from isIsBinding, and enlarges the label of the row at selectedPos.
 * AutoLocateHorizontalView sets selectedPos through IAutoLocateAdapter, and the new size appears
 * only when the rows are bound again.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.KeyListDto;
import com.melbelia.kinshipmachine.widget.AutoLocateHorizontalView;

import java.util.List;

/**
 * 类名称：KeyNumberAdapter
 * 类描述：快捷键 0-9 横向列表。已绑定号码的键用 shape_key_bind_number，
 * 选中的键（由 AutoLocateHorizontalView 告知）文字放大。
 */
public class KeyNumberAdapter extends RecyclerView.Adapter<KeyNumberAdapter.ViewHolder>
        implements AutoLocateHorizontalView.IAutoLocateAdapter {

    private List<KeyListDto.FastKeyDtoListBean> mData;
    private Context mContext;
    /**
     * Starts at 0, so the first key is enlarged before any selection is reported.
     */
    private int selectedPos = 0;

    public KeyNumberAdapter(Context context, List<KeyListDto.FastKeyDtoListBean> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; parent is still
        // passed so the layout params of item_key_number apply.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_key_number, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyListDto.FastKeyDtoListBean dto = mData.get(position);
        holder.tvKey.setText(dto.getFastKey());
        holder.tvKey.setBackgroundResource(dto.isIsBinding() ? R.drawable.shape_key_bind_number : R.drawable.shape_key_number);
        // setTextSize(float) takes sp, so the selected key is 24sp and the others 16sp. Both sizes
        // are set because holders are reused.
        holder.tvKey.setTextSize(position == selectedPos ? 24 : 16);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the strip shows no rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void setSelectedPos(int pos) {
        // This only stores the index and calls no notify method, so the change shows only after
        // the rows are bound again.
        this.selectedPos = pos;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_key)
        TextView tvKey;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
