/*
 * Builds a horizontal row of three WheelView wheels for year, month and day and keeps them
 * consistent. The year and month wheels get fixed TimeWheelAdapter ranges. The day wheel's adapter
 * is replaced by updateDays whenever the year or month wheel changes, so its length follows the
 * chosen month. One shared changed listener on all three wheels refreshes the days and then
 * reports the full date to the optional OnChangeListener. Each wheel index maps to a value by an
 * offset: year index plus 1900, month and day index plus 1.
 */
package com.melbelia.kinshipmachine.widget.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Date picker of three wheels: year (1900 to this year), month (1 to 12) and day. It starts at
 * today; the day wheel always holds the days of the chosen month. The listener hears every
 * change as year, month (1-based) and day.
 */
public class MyDatePicker extends LinearLayout {
    /**
     * The year wheel's index 0 is this year, so year = START_YEAR + index.
     */
    private static final int START_YEAR = 1900;
    private WheelView years;
    private WheelView months;
    private WheelView days;
    private OnChangeListener onChangeListener;

    public MyDatePicker(Context context) {
        super(context);
        init(context);
    }

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        Calendar calendar = Calendar.getInstance();
        years = addWheel(context, new TimeWheelAdapter(START_YEAR, calendar.get(Calendar.YEAR)));
        months = addWheel(context, new TimeWheelAdapter(1, 12, "%02d"));
        // The day wheel starts without an adapter; updateDays below gives it one once year and
        // month are set.
        days = addWheel(context, null);
        years.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        // Calendar.MONTH is already 0-based, which matches the month wheel's index (0 for
        // January).
        months.setCurrentItem(calendar.get(Calendar.MONTH));
        // Must run before the day is set: with no adapter the day wheel has no items, and
        // setCurrentItem would ignore the index.
        updateDays();
        days.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        // The listeners are added only after the initial positions are set, so building the picker
        // never reports a change. A change on the day wheel skips updateDays, because updateDays
        // itself sets the day wheel and would otherwise loop back into this listener.
        OnWheelChangedListener dateChanged = (wheel, oldValue, newValue) -> {
            if (wheel != days) {
                updateDays();
            }
            if (onChangeListener != null) {
                onChangeListener.onChange(getYear(), getMonth(), getDay());
            }
        };
        years.addChangingListener(dateChanged);
        months.addChangingListener(dateChanged);
        days.addChangingListener(dateChanged);
    }

    private WheelView addWheel(Context context, WheelAdapter adapter) {
        WheelView wheel = new WheelView(context);
        // Width 0 with weight 1 splits the row's width equally among the three wheels.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        wheel.setAdapter(adapter);
        addView(wheel, params);
        return wheel;
    }

    /**
     * Gives the day wheel the days of the chosen month; a day past the new end becomes the last
     * day.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 keeps the set date inside the target month. getActualMaximum then gives that
        // month's length, for example 28 for February of a non-leap year.
        calendar.set(getYear(), getMonth() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: day 31 (index 30), then February of a non-leap year, gives max 28 and index
        // min(30, 27) = 27, the 28th.
        int day = Math.min(days.getCurrentItem(), max - 1);
        days.setAdapter(new TimeWheelAdapter(1, max, "%02d"));
        days.setCurrentItem(day);
    }

    public int getYear() {
        return START_YEAR + years.getCurrentItem();
    }

    /**
     * 1 for January.
     */
    public int getMonth() {
        return months.getCurrentItem() + 1;
    }

    public int getDay() {
        return days.getCurrentItem() + 1;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        /**
         * month is 1 to 12, day 1 to 31.
         */
        void onChange(int year, int month, int day);
    }
}
