/*
 * Lists step-ranking entries in an adapter view, one item_step row per RankListBean. newView
 * creates a StepViewHolder for a fresh row and keeps it in the view's tag. holderView reads that
 * tag back to fill in the rank, avatar, name and step count for the given position. The first
 * three positions get their own mipmap icon and a top label, and later positions get a numbered
 * badge.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.StepListDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

public class StepAdapter extends MBaseAdapter<StepListDto.RankListBean> {
    public StepAdapter(Context context, List<StepListDto.RankListBean> data) {
        super(context, data, R.layout.item_step);
    }

    @Override
    protected void newView(View view, int position) {
        view.setTag(new StepViewHolder(view));
    }

    @Override
    protected void holderView(View view, StepListDto.RankListBean itemObject, int position) {
        // This relies on newView having stored the holder in this view's tag. A view without that
        // tag gives null here.
        StepViewHolder holder = (StepViewHolder) view.getTag();

        // Each branch sets the visibility of all three rank views because rows are reused.
        // INVISIBLE, rather than GONE, keeps the hidden view's space in the layout.
        if (position == 0) {
            holder.mTvRank.setVisibility(View.INVISIBLE);
            holder.mIvRankTop.setVisibility(View.VISIBLE);
            holder.mTvRankTop.setVisibility(View.VISIBLE);
            holder.mIvRankTop.setImageResource(R.mipmap.b_icon_10);
            holder.mTvRankTop.setText("1");
        } else if (position == 1) {
            holder.mTvRank.setVisibility(View.INVISIBLE);
            holder.mIvRankTop.setVisibility(View.VISIBLE);
            holder.mTvRankTop.setVisibility(View.VISIBLE);
            holder.mIvRankTop.setImageResource(R.mipmap.b_icon_11);
            holder.mTvRankTop.setText("2");
        } else if (position == 2) {
            holder.mTvRank.setVisibility(View.INVISIBLE);
            holder.mIvRankTop.setVisibility(View.VISIBLE);
            holder.mTvRankTop.setVisibility(View.VISIBLE);
            holder.mIvRankTop.setImageResource(R.mipmap.b_icon_12);
            holder.mTvRankTop.setText("3");
        } else {
            holder.mIvRankTop.setVisibility(View.INVISIBLE);
            holder.mTvRankTop.setVisibility(View.INVISIBLE);
            holder.mTvRank.setVisibility(View.VISIBLE);
            // The rank is position plus one, so position 3 shows "4".
            holder.mTvRank.setText((position + 1) + "");
            holder.mTvRank.setBackgroundResource(R.mipmap.b_icon_14);
        }
        GlideUtil.load(itemObject.getAvatar(),holder.mIvAvatar);
        holder.mTvName.setText(itemObject.getName());
        // The step string resource is appended straight after the number, with nothing between
        // them.
        holder.mTvStepNumber.setText(itemObject.getSteps()+context.getString(R.string.step));
        GlideUtil.load(itemObject.getAvatar(),holder.mIvAvatar);
    }

    /**
     * An inner class, filled by ButterKnife.bind through StepAdapter$StepViewHolder_ViewBinding,
     * which must find all six ids in the row.
     */
    class StepViewHolder {
        @BindView(R.id.iv_rank_top)
        ImageView mIvRankTop;
        @BindView(R.id.tv_rank_top)
        TextView mTvRankTop;
        @BindView(R.id.tv_rank)
        TextView mTvRank;
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_step_number)
        TextView mTvStepNumber;

        public StepViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
