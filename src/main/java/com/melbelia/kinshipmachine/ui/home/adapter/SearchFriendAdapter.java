/*
 * Binds search results with avatar, name and phone and lets the user type a verification note in
 * each row. Tapping the add label reports the row's SearchDto together with the note read from
 * that row's EditText at that moment. The note may therefore be empty.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

/**
 * 类名称：SearchFriendAdapter
 * 类描述：搜索结果，填写验证信息后点“添加”回调该结果和验证信息
 */
public class SearchFriendAdapter extends MBaseAdapter<SearchDto> {
    private OnViewDetailListener mOnViewDetailListener;

    public SearchFriendAdapter(Context context, List<SearchDto> mList) {
        super(context, mList, R.layout.item_search_friend);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new SearchViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, SearchDto itemObject, int position) {
        SearchViewHolder holder = (SearchViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        holder.mTvName.setText(itemObject.getUserName());
        holder.mTvPhone.setText(itemObject.getPhone());
        // The note is read at tap time, not bind time, so text typed after binding is included.
        holder.mTvAdd.setOnClickListener(v -> {
            if (mOnViewDetailListener != null) {
                // getText().toString() gives an empty string when nothing has been typed, and the
                // text is passed on without trimming.
                mOnViewDetailListener.onViewDetail(itemObject, holder.mEtRemark.getText().toString());
            }
        });
    }

    public void setOnViewDetailListener(OnViewDetailListener mOnViewDetailListener) {
        this.mOnViewDetailListener = mOnViewDetailListener;
    }

    /**
     * itemObject is the bean bound to the tapped row; remark is the raw text from its EditText.
     */
    public interface OnViewDetailListener {
        void onViewDetail(SearchDto itemObject, String remark);
    }

    class SearchViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_phone)
        TextView mTvPhone;
        @BindView(R.id.et_remark)
        EditText mEtRemark;
        @BindView(R.id.tv_add)
        TextView mTvAdd;

        public SearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
