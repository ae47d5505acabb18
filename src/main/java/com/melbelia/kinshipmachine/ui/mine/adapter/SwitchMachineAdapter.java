/*
 * Binds machine rows with avatar, elder name and device number, and checks the radio button only
 * on the row at currentPos. The adapter has no click handling and never changes currentPos. The
 * caller updates the public field and has the rows bound again. Exactly one radio is then checked
 * when currentPos is a valid position, and none when it is -1.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.DeviceListDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.glide.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

/**
 * 类名称：SwitchMachineAdapter
 * 类描述：机器列表，currentPos 所在行为当前机器
 */
public class SwitchMachineAdapter extends MBaseAdapter<DeviceListDto> {
    /**
     * -1 means no row is marked current.
     */
    public int currentPos = -1;

    public SwitchMachineAdapter(Context context, List<DeviceListDto> mList) {
        super(context, mList, R.layout.item_switch_machine);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new MachineViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, DeviceListDto itemObject, int position) {
        MachineViewHolder holder = (MachineViewHolder) convertView.getTag();
        GlideUtil.load(itemObject.getAvatar(), holder.mIvAvatar);
        holder.mTvName.setText(itemObject.getElderName());
        holder.mTvDeviceNo.setText(itemObject.getDeviceNo());
        // Both states are set because rows are recycled.
        holder.mRbCurrent.setChecked(position == currentPos);
    }

    class MachineViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_device_no)
        TextView mTvDeviceNo;
        /**
         * The checked state is set only from currentPos during binding; this adapter does not
         * report a tap on the button itself.
         */
        @BindView(R.id.rb_current)
        RadioButton mRbCurrent;

        public MachineViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
