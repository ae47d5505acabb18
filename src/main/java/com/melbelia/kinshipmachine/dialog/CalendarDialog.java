/*
 * Date-picker dialog that shows one month as a fixed six-by-seven grid of days and passes the
 * chosen day's midnight time in milliseconds to a callback. The grid's Date list and a parallel
 * list of checked and enabled flags are shared with CalendarAdapter. drawCalendar fills both lists
 * for the current month during construction, and the month buttons rebuild them for the month
 * shown. Days before today are flagged as disabled. Clicking a cell only moves the checked flag
 * and stores that cell's time; the confirm button hands the time out.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dialog.adapter.CalendarAdapter;
import com.melbelia.kinshipmachine.dto.DateDto;
import com.library.activity.BaseActivity;
import com.library.widget.NGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDialog extends Dialog {
    @BindView(R.id.tv_year)
    TextView mTvYear;
    @BindView(R.id.tv_last_month)
    TextView mTvLastMonth;
    @BindView(R.id.tv_next_month)
    TextView mTvNextMonth;
    @BindView(R.id.grid_view)
    NGridView mGridView;

    private BaseActivity context;
    private CalendarAdapter mCalendarAdapter;
    /**
     * Holds the 42 dates the grid shows; index i here matches index i in mCheckedList.
     */
    private List<Date> mData = new ArrayList<>();
    private int mYear;
    /**
     * mMonth is 1-based (1 to 12), unlike Calendar.MONTH.
     */
    private int mMonth;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Working calendar that initDate walks past the end of the grid, so it is reset to day 1 of
     * the shown month before each rebuild.
     */
    private Calendar mCalendarClone;
    /**
     * Today's day of the month, fixed when the dialog is built.
     */
    private int mDate;
    private List<DateDto> mCheckedList = new ArrayList<>();
    /**
     * Both times are local midnight in milliseconds, or 0 if parsing failed.
     */
    private long mSelectedTime;
    private long mCurrentTime;

    public CalendarDialog(BaseActivity context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_calendar);
        ButterKnife.bind(this);
        // The adapter holds this same mData list, so initDate refills the grid in place.
        mCalendarAdapter = new CalendarAdapter(context, mData);
        mGridView.setAdapter(mCalendarAdapter);
        drawCalendar();

        //点击选择日期
        mCalendarAdapter.setOnCalendarClickListener(new CalendarAdapter.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int position, long time) {
                // position indexes both the grid and mCheckedList, so the clicked cell is the one
                // left checked.
                for (int i = 0; i < mCheckedList.size(); i++) {
                    if (i == position) {
                        mCheckedList.get(i).setChecked(true);
                    } else {
                        mCheckedList.get(i).setChecked(false);
                    }
                }
                mCalendarAdapter.notifyDataSetChanged();
                mSelectedTime = time;
            }
        });
    }

    /**
     * 绘制界面
     */
    private void drawCalendar() {
        // Cloning keeps mCalendar at today while the copy is moved to the 1st and walked by
        // initDate.
        mCalendarClone = (Calendar) mCalendar.clone();
        mYear = mCalendarClone.get(Calendar.YEAR);
        mTvYear.setText(String.valueOf(mYear));
        mTvYear.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mMonth = mCalendarClone.get(Calendar.MONTH) + 1;
        // (m + 10) % 12 + 1 gives the previous month and m % 12 + 1 gives the next, with wrapping:
        // for m = 1 they give 12 and 2, and for m = 12 they give 11 and 1.
        mTvLastMonth.setText("< " + ((mMonth + 10) % 12 + 1) + context.getString(R.string.month));
        mTvNextMonth.setText((mMonth % 12 + 1) + context.getString(R.string.month) + " >");
        mDate = mCalendarClone.get(Calendar.DATE);
        String month;
        // Zero padding turns a month of 3 into 03, so str2Date gets a yyyy-MM-dd string and
        // mCurrentTime is today at midnight, without the time of day.
        if (mMonth < 10) {
            month = "0" + mMonth;
        } else {
            month = String.valueOf(mMonth);
        }
        String date;
        if (mDate < 10) {
            date = "0" + mDate;
        } else {
            date = String.valueOf(mDate);
        }
        mCurrentTime = str2Date(mYear + "-" + month + "-" + date);
        // Until a cell is clicked, confirming returns today.
        mSelectedTime = mCurrentTime;
        // Moving to the 1st lets initDate find the weekday the month starts on.
        mCalendarClone.set(Calendar.DATE, 1);
        initDate();
        setCheckedState();
    }


    /**
     * 存放日期
     */
    private void initDate() {
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so stepping back dayOfWeek - 1 days
        // lands on the Sunday on or before the 1st. A month starting on a Wednesday (4) steps back
        // 3 days. Six rows cover any month, and the leftover cells spill into the next month.
        int dayOfWeek = mCalendarClone.get(Calendar.DAY_OF_WEEK);
        mCalendarClone.add(Calendar.DATE, -(dayOfWeek - 1));
        mData.clear();
        while (mData.size() < 6 * 7) {
            mData.add(mCalendarClone.getTime());
            mCalendarClone.add(Calendar.DATE, 1);
        }
    }

    /**
     * 设置默认选中状态
     */
    private void setCheckedState() {
        mCheckedList.clear();
        for (int i = 0; i < mData.size(); i++) {
            DateDto dto = new DateDto();
            // Date.getYear counts from 1900 and getMonth from 0, hence the + 1900 and + 1 below.
            int year = mData.get(i).getYear();
            int month = mData.get(i).getMonth();
            int date = mData.get(i).getDate();
            // Later days of the current month are enabled, today is enabled and checked, and every
            // other cell is disabled. This includes earlier days and the spill-over days of both
            // neighbouring months.
            if (year + 1900 == mYear && month + 1 == mMonth && date > mDate) {
                dto.setChecked(false);
                dto.setEnabled(true);
            } else if (year + 1900 == mYear && month + 1 == mMonth && date == mDate) {
                dto.setChecked(true);
                dto.setEnabled(true);
            } else {
                dto.setChecked(false);
                dto.setEnabled(false);
            }
            mCheckedList.add(dto);
        }
        mCalendarAdapter.setMonth(mMonth);
        // configState later refills this same mCheckedList object without calling setCheckedList
        // again.
        mCalendarAdapter.setCheckedList(mCheckedList);
        mCalendarAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window win = getWindow();
        if (win != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            win.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            win.setLayout(metrics.widthPixels, win.getAttributes().height);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick({R.id.iv_close, R.id.btn_choose_date, R.id.tv_last_month, R.id.tv_next_month})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_choose_date:
                if (callback != null)
                    callback.callBack(mSelectedTime);
                dismiss();
                break;
            case R.id.tv_last_month:
                // Going back from January wraps to December of the previous year, whose
                // neighbouring labels are 11 and 1; the year label changes only on a wrap.
                if (mMonth == 1) {
                    mMonth = 12;
                    mYear--;
                    mTvLastMonth.setText("< 11" + context.getString(R.string.month));
                    mTvNextMonth.setText("1" + context.getString(R.string.month) + " >");
                    mTvYear.setText(String.valueOf(mYear));
                } else {
                    mMonth--;
                    mTvLastMonth.setText("< " + ((mMonth + 10) % 12 + 1) + context.getString(R.string.month));
                    mTvNextMonth.setText((mMonth % 12 + 1) + context.getString(R.string.month) + " >");
                }
                // Calendar months are 0-based, hence mMonth - 1.
                mCalendarClone.set(mYear, mMonth - 1, 1);
                initDate();
                // After a month switch no cell is shown as checked, while mSelectedTime keeps its
                // earlier value.
                configState();
                break;
            case R.id.tv_next_month:
                // Going forward from December wraps to January of the next year, whose
                // neighbouring labels are 12 and 2.
                if (mMonth == 12) {
                    mMonth = 1;
                    mYear++;
                    mTvLastMonth.setText("< 12" + context.getString(R.string.month));
                    mTvNextMonth.setText("2" + context.getString(R.string.month) + " >");
                    mTvYear.setText(String.valueOf(mYear));
                } else {
                    mMonth++;
                    mTvLastMonth.setText("< " + ((mMonth + 10) % 12 + 1) + context.getString(R.string.month));
                    mTvNextMonth.setText((mMonth % 12 + 1) + context.getString(R.string.month) + " >");
                }
                mCalendarClone.set(mYear, mMonth - 1, 1);
                initDate();
                configState();
                break;
        }
    }

    private void configState() {
        mCheckedList.clear();
        for (int i = 0; i < mData.size(); i++) {
            DateDto dto = new DateDto();
            // Each cell's date is rebuilt as a year-month-day string and parsed to midnight, so it
            // is compared with mCurrentTime by whole days. Cells before today are disabled and the
            // rest enabled, none checked. Unlike setCheckedState, spill-over days after today stay
            // enabled.
            int year = mData.get(i).getYear() + 1900;
            int month = mData.get(i).getMonth() + 1;
            int date = mData.get(i).getDate();
            String monthStr;
            String dateStr;
            if (month < 10) {
                monthStr = "0" + month;
            } else {
                monthStr = String.valueOf(month);
            }
            if (mDate < 10) {
                dateStr = "0" + date;
            } else {
                dateStr = String.valueOf(date);
            }
            long time = str2Date(year + "-" + monthStr + "-" + dateStr);
            if (time < mCurrentTime) {
                dto.setChecked(false);
                dto.setEnabled(false);
            } else {
                dto.setChecked(false);
                dto.setEnabled(true);
            }
            mCheckedList.add(dto);
        }
        mCalendarAdapter.setMonth(mMonth);
        mCalendarAdapter.notifyDataSetChanged();
    }

    private long str2Date(String str) {
        // Parses in the default time zone. On a ParseException it prints the stack trace and
        // returns 0, which compares as earlier than any date after 1970.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long longtime = 0;
        try {
            Date date = sdf.parse(str);
            longtime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longtime;
    }

    public interface Callback {
        void callBack(long time);
    }

    /**
     * Receives the chosen day's midnight time in milliseconds; if it is left null, confirming only
     * closes the dialog.
     */
    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
