/*
 * Binds each article row of the find list. newView builds a FindViewHolder for the row and stores
 * it as the view's tag. holderView reads that tag back, loads the cover through GlideUtil and sets
 * the title, summary and thumbs-up count. holderView depends on that tag, so a view must go
 * through newView before it is bound.
 */
package com.melbelia.kinshipmachine.ui.find.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ArticleDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;

import java.util.List;

/**
 * 类名称：FindAdapter
 * 类描述：发现文章列表，每行显示封面、标题、摘要和点赞数
 */
public class FindAdapter extends MBaseAdapter<ArticleDto.ArticleListBean> {

    public FindAdapter(Context context, List<ArticleDto.ArticleListBean> mList) {
        super(context, mList, R.layout.item_find);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new FindViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, ArticleDto.ArticleListBean itemObject, int position) {
        // The cast holds because newView gives every row view of this adapter a FindViewHolder
        // tag.
        FindViewHolder holder = (FindViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getImage(), holder.mIvImage);
        holder.mTvTitle.setText(itemObject.getTitle());
        holder.mTvSummary.setText(itemObject.getSummary());
        // valueOf keeps a numeric count from being taken as a string resource id.
        holder.mTvDigNum.setText(String.valueOf(itemObject.getThumbsUpNum()));
    }

    class FindViewHolder {
        @BindView(R.id.iv_image)
        ImageView mIvImage;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_summary)
        TextView mTvSummary;
        @BindView(R.id.tv_digNum)
        TextView mTvDigNum;

        public FindViewHolder(View view) {
            // Binding fills the four annotated fields by their ids in item_find, so holderView
            // reaches the views through the tag without looking them up again.
            ButterKnife.bind(this, view);
        }
    }
}
