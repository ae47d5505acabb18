/*
 * List adapter whose items are image resource ids, each shown in a GifImageView. newView creates a
 * holder and keeps it in the row's tag, and holderView reads it back on each bind. holderView sets
 * the image and a click handler that passes the id and position to an optional listener.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.library.adapter.MBaseAdapter;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 类名称：EggsAdapter
 */
public class EggsAdapter extends MBaseAdapter<Integer> {

    /**
     * May stay null, in which case image clicks do nothing.
     */
    public OnEggsClickListener mOnEggsClickListener;

    public EggsAdapter(Context context, List<Integer> mList) {
        super(context, mList, R.layout.item_eggs);
    }

    @Override
    protected void newView(View convertView, int position) {
        // The holder is stored once per new row view so that later binds skip the view lookups.
        convertView.setTag(new EggsViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, Integer itemObject, int position) {
        EggsViewHolder holder = (EggsViewHolder) convertView.getTag();
        // itemObject is used directly as a drawable or resource id.
        holder.mIvEggs.setImageResource(itemObject);
        // A fresh listener is set on every bind. This way a reused row reports its current id and
        // position, not those from an earlier bind.
        holder.mIvEggs.setOnClickListener(v -> {
            if (mOnEggsClickListener != null) {
                mOnEggsClickListener.onEggsClick(itemObject, position);
            }
        });
    }

    public void setOnEggsClickListener(OnEggsClickListener mOnEggsClickListener) {
        this.mOnEggsClickListener = mOnEggsClickListener;
    }

    public interface OnEggsClickListener {
        void onEggsClick(Integer item, int position);
    }

    class EggsViewHolder {

        @BindView(R.id.iv_eggs)
        GifImageView mIvEggs;

        public EggsViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
