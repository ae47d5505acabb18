/*
 * Binds do-not-disturb periods with their time and an enable checkbox, and reports each toggle to
 * onCheckClick as the period id and 1 or 0. The click handler reads the checkbox after the tap has
 * flipped it, writes that value into the bean and only then calls the listener. The list data
 * therefore already matches the switch when the callback runs.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.NotDisturbDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：DoNotDisturbAdapter
 * 类描述：免打扰时段列表，开关回调时段 id 和新的开启值（1 开，0 关）
 */
public class DoNotDisturbAdapter extends MBaseAdapter<NotDisturbDto.NdisturbListBean> {
    private onCheckClick check;

    public DoNotDisturbAdapter(Context context, List<NotDisturbDto.NdisturbListBean> mList) {
        super(context, mList, R.layout.item_do_not_disturb);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new DisturbViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, NotDisturbDto.NdisturbListBean itemObject, int position) {
        DisturbViewHolder holder = (DisturbViewHolder) convertView.getTag();
        holder.mTvTime.setText(itemObject.getNdisturbTime());
        // Only enable 1 shows as checked; 0 or any other value shows as unchecked.
        holder.mCbEnable.setChecked(itemObject.getEnable() == 1);
        // A CheckBox flips itself before its OnClickListener runs, so isChecked below is the new
        // state. The setChecked call during binding does not fire this listener.
        holder.mCbEnable.setOnClickListener(v -> {
            // For example, checking the box gives enable 1 and unchecking it gives 0.
            int enable = holder.mCbEnable.isChecked() ? 1 : 0;
            // The row keeps the new value, so a recycled view shows it too.
            itemObject.setEnable(enable);
            if (check != null) {
                // The bean already holds the new value when this callback runs.
                check.onCheck(itemObject.getNdisturbId(), enable);
            }
        });
    }

    public void setListener(onCheckClick check) {
        this.check = check;
    }

    public interface onCheckClick {
        void onCheck(long modeId, int enable);
    }

    class DisturbViewHolder {
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.cb_enable)
        CheckBox mCbEnable;

        public DisturbViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
