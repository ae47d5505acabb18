/*
 * Fills one calendar grid cell per Date in the list. holderView reads the holder that newView put
 * in the view's tag, then takes the same position in the checked list to choose colours and to
 * decide whether a tap is passed on. setMonth and setCheckedList have to be called before the
 * cells are bound, or every cell is drawn faded and cannot be tapped.
 */
package com.melbelia.kinshipmachine.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.DateDto;
import com.library.adapter.MBaseAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类名称：CalendarAdapter
 * 类描述：日历格子Adapter. Each cell shows its day of the month. The checked list, parallel to the
 * dates, tells which cells can be tapped and which one is chosen; days outside the shown month
 * are drawn faded.
 */
public class CalendarAdapter extends MBaseAdapter<Date> {
    /**
     * Compared with Date.getMonth() + 1, since getMonth is 0-based; with mMonth 3, a date in March
     * gives 2 + 1 and matches.
     */
    private int mMonth;
    /**
     * Matched to the dates by index; when the list is null or shorter, the extra cells are
     * disabled and unchecked.
     */
    private List<DateDto> mCheckedList;
    private OnCalendarClickListener mOnCalendarClickListener;

    public CalendarAdapter(Context context, List<Date> mList) {
        super(context, mList, R.layout.item_calendar);
    }

    /**
     * The shown month, 1-based.
     */
    public void setMonth(int month) {
        mMonth = month;
    }

    public void setCheckedList(List<DateDto> checkedList) {
        mCheckedList = checkedList;
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new CalendarViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, Date item, int position) {
        CalendarViewHolder holder = (CalendarViewHolder) convertView.getTag();
        holder.mTvDate.setText(String.valueOf(item.getDate()));
        DateDto dto = mCheckedList != null && position < mCheckedList.size() ? mCheckedList.get(position) : null;
        boolean enabled = dto != null && dto.isEnabled();
        boolean checked = dto != null && dto.isChecked();
        int textColor;
        // Checked comes first: a chosen day is white on the main colour even outside the month.
        // Otherwise a day has to be enabled and in the shown month to get the normal text colour.
        if (checked) {
            textColor = R.color.white;
        } else if (enabled && item.getMonth() + 1 == mMonth) {
            textColor = R.color.text_363636;
        } else {
            textColor = R.color.calendar_disabled;
        }
        holder.mTvDate.setTextColor(convertView.getResources().getColor(textColor));
        holder.mTvDate.setBackgroundColor(checked ? convertView.getResources().getColor(R.color.mainColor) : Color.TRANSPARENT);
        // A new listener is set on every bind, capturing this cell's position and date, so
        // recycled views never report an old cell; disabled cells get a listener that does
        // nothing.
        holder.mTvDate.setOnClickListener(v -> {
            if (enabled && mOnCalendarClickListener != null) {
                mOnCalendarClickListener.onCalendarClick(position, startOfDay(item));
            }
        });
    }

    /**
     * Epoch millis of the local midnight that starts the given day.
     */
    private long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clears the time of day so every tap on one day reports the same value; 14:35 becomes
        // 00:00:00.000 of that day in the device time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        mOnCalendarClickListener = listener;
    }

    public interface OnCalendarClickListener {
        void onCalendarClick(int position, long time);
    }

    class CalendarViewHolder {
        @BindView(R.id.tv_date)
        TextView mTvDate;

        /**
         * ButterKnife fills mTvDate from the cell view given here.
         */
        CalendarViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
