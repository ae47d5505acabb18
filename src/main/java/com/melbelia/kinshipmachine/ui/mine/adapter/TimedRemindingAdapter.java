/*
 * Binds reminder rows and passes switch taps to the caller. holderView formats the time and shows
 * either the repeat days from getRepeatText or the specified date. It then shows either the text
 * remark or a voice button, whose icon is reset unless this row's icon is the one VoiceViewUtil is
 * animating while MediaManger plays. On a tap, the switch is snapped back to the saved enable
 * value and the position is reported, so the state changes only when the caller updates the list.
 * The public isRelease flag lets the caller put every voice icon at rest during a refresh.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.AlarmDto;
import com.melbelia.kinshipmachine.utils.MediaManger;
import com.melbelia.kinshipmachine.utils.VoiceViewUtil;
import com.library.adapter.MBaseAdapter;
import com.library.utils.CheckUtil;

import java.util.List;
import java.util.Locale;

/**
 * 类名称：TimedRemindingAdapter
 * 类描述：定时提醒列表。每行显示时间、重复日或日期、文字内容或可播放的语音，
 * 开关点击回调行位置（enable 1 为开，2 为关）。
 */
public class TimedRemindingAdapter extends MBaseAdapter<AlarmDto.AlarmListBean> {
    /**
     * Set around a refresh after playback was released, so every voice icon shows its resting
     * state.
     */
    public boolean isRelease = false;
    /**
     * Null until setListener is called; it is read on each tap.
     */
    private OnItemClickListener listener;
    /**
     * Ordered Monday to Sunday, so day number n maps to index n - 1.
     */
    private int[] weekDays = {R.string.w_Monday, R.string.w_Tuesday, R.string.w_Wednesday, R.string.w_Thursday,
            R.string.w_Friday, R.string.w_Saturday, R.string.w_Sunday};

    public TimedRemindingAdapter(Context context, List<AlarmDto.AlarmListBean> mList) {
        super(context, mList, R.layout.item_timed_reminding);
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new TimedViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, AlarmDto.AlarmListBean itemObject, int position) {
        TimedViewHolder holder = (TimedViewHolder) convertView.getTag();
        // %02d pads each value to two digits; for example, hour 7 and minute 5 give "07:05".
        // Locale.US keeps the digits ASCII whatever the device locale is.
        holder.mTvTime.setText(String.format(Locale.US, "%02d:%02d", itemObject.getHour(), itemObject.getMin()));
        // When there is a repeat list, the day names are shown; without one, the specified date
        // string is shown as it is.
        holder.mTvRepeat.setText(CheckUtil.isNull(itemObject.getRepeatTime()) ? itemObject.getSpecifyTime() : getRepeatText(itemObject.getRepeatTime()));
        // A reminder without a remark is a recording: it shows the voice button instead of text.
        if (CheckUtil.isNull(itemObject.getRemark())) {
            holder.mTvRemark.setVisibility(View.GONE);
            holder.mLlVoice.setVisibility(View.VISIBLE);
            // For example, a duration of 12 shows 12 followed by the s string resource.
            holder.mTvDuration.setText(itemObject.getDuration() + context.getString(R.string.s));
            // A recycled or released row shows the playing icon only while it is the one playing.
            if (isRelease || VoiceViewUtil.mAnimView != holder.mIvVoice || !MediaManger.isPlaying()) {
                holder.mIvVoice.setBackgroundResource(R.mipmap.d_ic_11);
            }
            // The row's own ImageView is passed here; it is the same view that the check above
            // compares with VoiceViewUtil.mAnimView.
            holder.mLlVoice.setOnClickListener(v -> VoiceViewUtil.playAudio(itemObject.getAlarmStr(), holder.mIvVoice));
        } else {
            // Each branch sets both visibilities because a recycled row may have shown the other
            // kind of reminder.
            holder.mLlVoice.setVisibility(View.GONE);
            holder.mTvRemark.setVisibility(View.VISIBLE);
            holder.mTvRemark.setText(itemObject.getRemark());
        }
        // Only enable 1 shows as checked; 2, or any other value, shows as unchecked.
        holder.mCbEnable.setChecked(itemObject.getEnable() == 1);
        holder.mCbEnable.setOnClickListener(v -> {
            // The switch keeps the saved state; the caller changes it once the server accepts.
            holder.mCbEnable.setChecked(itemObject.getEnable() == 1);
            if (listener != null) {
                // position is the index the row was bound with, so the caller finds the bean in
                // its own list.
                listener.onItemClick(position);
            }
        });
    }

    /**
     * Turns "1,3" into the names of Monday and Wednesday, as TimedSettingActivity shows them.
     */
    private String getRepeatText(String repeatTime) {
        StringBuilder builder = new StringBuilder();
        // The string is split on commas only; for example, "2, 7" gives "2" and " 7", and the trim
        // below removes the space.
        for (String day : repeatTime.split(",")) {
            // A piece that is not a whole number, such as the empty piece in "1,,3", makes
            // parseInt throw NumberFormatException, which is not caught here.
            int dayNumber = Integer.parseInt(day.trim());
            // Values outside 1 to 7 are dropped; for example, "0,2,8" gives only Tuesday.
            if (dayNumber >= 1 && dayNumber <= 7) {
                // The comma goes before every name except the first, so the result has no trailing
                // comma.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(context.getString(weekDays[dayNumber - 1]));
            }
        }
        // If every entry was out of range, the result is an empty string.
        return builder.toString();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TimedViewHolder {
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_repeat)
        TextView mTvRepeat;
        @BindView(R.id.tv_remark)
        TextView mTvRemark;
        @BindView(R.id.ll_voice)
        LinearLayout mLlVoice;
        @BindView(R.id.iv_voice)
        ImageView mIvVoice;
        @BindView(R.id.tv_duration)
        TextView mTvDuration;
        @BindView(R.id.cb_enable)
        CheckBox mCbEnable;

        public TimedViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
