/*
 * Adapter for a list of ring-type names, each shown as a RadioButton. The row at choosePos is the
 * only checked one. A click reports its position to the onRingType listener and leaves the
 * selection to the caller, which must update choosePos and refresh the list.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：RingTypeAdapter
 * 类描述：铃声类型Adapter
 */
public class RingTypeAdapter extends MBaseAdapter<String> {
    private onRingType listener;
    /**
     * -1 matches no row, so nothing is checked until a caller sets a position. For example, with
     * choosePos = 2, only the third row is checked.
     */
    public int choosePos = -1;

    public RingTypeAdapter(Context context, List<String> mList) {
        super(context, mList, R.layout.item_ring_type);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new RingViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, String itemObject, int position) {
        RingViewHolder holder = (RingViewHolder) convertView.getTag();
        holder.rbTitle.setText(itemObject);
        // Both branches are needed: a reused row view may still be checked from another position,
        // so it must be explicitly unchecked.
        if (choosePos == position){
            holder.rbTitle.setChecked(true);
        }else{
            holder.rbTitle.setChecked(false);
        }
        // setListener must be called before any row is clicked, since listener is used without a
        // null check. The click only reports the position and does not change choosePos.
        holder.rbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ringSelected(position);
            }
        });
    }


    class RingViewHolder {

        @BindView(R.id.rb_title)
        RadioButton rbTitle;

        public RingViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Callback receiving the tapped row's 0-based position.
     */
    public interface onRingType {
        void ringSelected(int position);
    }

    public void setListener(onRingType listener) {
        this.listener = listener;
    }
}
