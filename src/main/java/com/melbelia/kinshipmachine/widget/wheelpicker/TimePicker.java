/*
 * A LinearLayout holding two cyclic wheels, one for the hour (0–23) and one for the minute (0–59),
 * each shown as two digits. When a wheel changes, the matching wheel is set and the registered
 * OnChangeListener gets the current hour and minute. On the first measure pass both wheels jump to
 * the current time. setScrollView stops an enclosing NestedScrollView from taking drags meant for
 * the wheels.
 */
package com.melbelia.kinshipmachine.widget.wheelpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;

/**
 * 描述： 时间选择器
 */

public class TimePicker extends LinearLayout {
    private WheelView hours;/*小时*/
    private WheelView minutes;/*分钟*/
    private OnChangeListener onChangeListener;/*监听器*/
    /**
     * A 24-hour, two-digit pattern in the default time zone, used only to read the current hour
     * and minute.
     */
    private SimpleDateFormat mFormat;

    private NestedScrollView scrollView;
    /**
     * Guards onMeasure so the current time is applied only once.
     */
    private boolean isTimeSet;/*已显示当前时间*/

    public TimePicker(Context context) {
        super(context);
        init(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
        // Every touch action except ACTION_UP, including the first down, asks the scroll view not
        // to intercept, so drags turn the wheel; lifting the finger gives scrolling back.
        // Returning false still lets the wheel handle the event.
        hours.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {//解决wheel嵌套滚动冲突
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
        // The same handling for the minute wheel.
        minutes.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {//解决wheel嵌套滚动冲突
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
    }

    private void init(Context context) {
        mFormat = new SimpleDateFormat("HH:mm");

        hours = new WheelView(context);
        LayoutParams hoursParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 on both wheels shares the spare width equally.
        hoursParam.weight = 1;
        hours.setLayoutParams(hoursParam);


        minutes = new WheelView(context);
        LayoutParams minutesParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        minutesParam.weight = 1;
        minutes.setLayoutParams(minutesParam);


        // The range starts at 0, so a wheel's item index equals the hour or minute it shows;
        // getHours and setHours depend on this.
        hours.setAdapter(new TimeWheelAdapter(0, 23, "%02d"));
        hours.setCyclic(true);

        minutes.setAdapter(new TimeWheelAdapter(0, 59, "%02d"));
        minutes.setCyclic(true);

        // Field initialisers run before the constructor body calls init, so both listener fields
        // are already set here.
        hours.addChangingListener(mOnHourChangedListener);
        minutes.addChangingListener(mOnMinuteChangedListener);

        addView(hours);
        addView(minutes);
    }

    /**
     * 小时数据变化的监听器
     */
    private OnWheelChangedListener mOnHourChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // With no listener set, the wheel change is not passed on at all.
            if (onChangeListener != null) {
                setHours(newValue);
                // Both wheels are read back so the listener gets the pair: moving hours to 7 while
                // minutes show 30 reports (7, 30).
                onChangeListener.onChange(getHours(), getMinutes());
            }
        }
    };

    /**
     * 分钟数据变化的监听器
     */
    private OnWheelChangedListener mOnMinuteChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (onChangeListener != null) {
                setMinutes(newValue);
                onChangeListener.onChange(getHours(), getMinutes());
            }
        }
    };

    /**
     * 设置监听器
     *
     * @param onChangeListener 监听器
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }


    public int getHours() {
        // Returns the item index, which is the hour because the adapter starts at 0.
        return hours.getCurrentItem() ;
    }


    public void setHours(int hours) {
        this.hours.setCurrentItem(hours);
    }

    public int getMinutes() {
        return minutes.getCurrentItem();
    }


    public void setMinutes(int minutes) {
        this.minutes.setCurrentItem(minutes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure pass sets both wheels to the current time; later passes keep what the
        // user picked. For example, "09:05" splits into hour 9 and minute 5.
        if (isTimeSet) {
            return;
        }
        isTimeSet = true;
        // One timestamp is formatted for both parts, so the hour and minute come from the same
        // instant; parseInt drops the leading zero.
        long times = System.currentTimeMillis();
        String hour = mFormat.format(times).split(":")[0];
       String minute = mFormat.format(times).split(":")[1];
        setHours(Integer.parseInt(hour));
        setMinutes(Integer.parseInt(minute));
    }

    /**
     * 接口，用来接收TimePicker选择的时间
     */
    public interface OnChangeListener {
        /**
         * The hour is 0–23 and the minute is 0–59.
         */
        void onChange(int hours, int minutes);
    }
}
