/*
 * Builds one alarm's schedule and saves it through saveOrUpdateAlarm. The schedule is either a
 * single date from CalendarDialog or a set of weekdays from WeekDialog, never both, and uses the
 * hour and minute from the time picker. Remark, recording URL, duration and id arrive in the
 * launching bundle and are sent only when non-empty, with id sent as alarmId. Opening either
 * dialog clears the other choice, and each dialog callback clears the opposite field again. After
 * a successful save, the screen posts event code 11 so the alarm list reloads, then closes with a
 * result.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dialog.CalendarDialog;
import com.melbelia.kinshipmachine.dialog.WeekDialog;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.wheelpicker.TimePicker;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.JsonUtil;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.library.widget.BGButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TimedSettingActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.ll_date)
    LinearLayout llDate;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.ll_again)
    LinearLayout llAgain;
    @BindView(R.id.tv_weekDay)
    TextView tvWeekDay;
    @BindView(R.id.time_picker)
    TimePicker timePicker;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.btn_delete)
    BGButton btnDelete;
    @BindView(R.id.btn_confirm)
    BGButton btnConfirm;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    private MineApi mineApi = Http.http.createApi(MineApi.class);
    private String remark;
    private String rawUrl;
    private String duration;
    private String id;
    private String repeatTime;
    private String specifyTime;

    @Override
    protected void onGetBundle(Bundle bundle) {
        remark = bundle.getString("remark");
        rawUrl = bundle.getString("rawUrl");
        duration = bundle.getString("duration");
        // Defaults to an empty string when no id was passed, which keeps alarmId out of the
        // request on save.
        id = bundle.getString("id", "");
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_timed_setting;
    }

    private CalendarDialog mCalendarDialog;
    private WeekDialog mWeekDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.set_time));
        mCalendarDialog = new CalendarDialog(context);
        mWeekDialog = new WeekDialog(context);
        timePicker.setScrollView(scrollView);
    }

    @Override
    protected void initListener() {
        mCalendarDialog.setCallback(new CalendarDialog.Callback() {
            @Override
            public void callBack(long date) {
                // The callback gives epoch milliseconds, formatted as a four-digit year, two-digit
                // month and two-digit day. Picking a date sets specifyTime and clears repeatTime
                // and the weekday text, so a save carries only the date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tvDate.setText(simpleDateFormat.format(date));
                specifyTime = simpleDateFormat.format(date);
                repeatTime = "";
                tvWeekDay.setText("");
            }
        });
        mWeekDialog.setOnWeekChooseListener(new WeekDialog.OnWeekChooseListener() {
            @Override
            public void onWeekChoose(int[] array) {
                // Zero entries in the dialog's array are dropped. For example, {1, 0, 3} becomes
                // [1, 3].
                List<Integer> weekDate = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != 0) {
                        weekDate.add(array[i]);
                    }
                }
                StringBuilder builder = new StringBuilder();
                // A comma follows only days that map to a name, so the text always ends in exactly
                // one extra comma when any name was added. For example, [1, 3] gives the Monday
                // string, a comma, the Wednesday string and a comma.
                for (int i = 0; i < weekDate.size(); i++) {
                    builder.append(getWeekDay(weekDate.get(i)));
                    if (!getWeekDay(weekDate.get(i)).equals("")) {
                        builder.append(",");
                    }
                }
                if (!CheckUtil.isNull(builder.toString())) {
                    // Cuts the final character, which is that trailing comma.
                    tvWeekDay.setText(builder.toString().substring(0, builder.toString().length() - 1));
                } else {
                    tvWeekDay.setText("");
                }
                //拼接重复日期
                repeatTime = JsonUtil.toJson(weekDate).replace("[", "").replace("]", "");

                // repeatTime now holds the chosen numbers, comma-separated with the JSON brackets
                // removed, for example "1,3". Clearing specifyTime keeps the weekday mode
                // exclusive.
                specifyTime = "";
            }
        });
    }

    /**
     * Maps 1 through 7 to Monday through Sunday; any other number yields an empty name, which the
     * caller then skips when adding commas.
     */
    private String getWeekDay(int weekDay) {
        String name = "";
        switch (weekDay) {
            case 1:
                name = getString(R.string.w_Monday);
                break;
            case 2:
                name = getString(R.string.w_Tuesday);
                break;
            case 3:
                name = getString(R.string.w_Wednesday);
                break;
            case 4:
                name = getString(R.string.w_Thursday);
                break;
            case 5:
                name = getString(R.string.w_Friday);
                break;
            case 6:
                name = getString(R.string.w_Saturday);
                break;
            case 7:
                name = getString(R.string.w_Sunday);
                break;
        }
        return name;
    }

    @OnClick({R.id.tv_back, R.id.ll_date, R.id.ll_again, R.id.btn_delete, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            // Delete only closes this screen, exactly like back, and sends no request.
            case R.id.btn_delete:
                finish();
                break;
            case R.id.ll_date:
                // Clearing the weekday choice before the calendar opens means that if no date is
                // then picked, both fields are empty and confirm refuses to save.
                repeatTime = null;
                tvWeekDay.setText("");
                mCalendarDialog.show();
                break;
            case R.id.ll_again:
                specifyTime = null;
                tvDate.setText("");
                mWeekDialog.show();
                break;
            case R.id.btn_confirm:
                LogUtil.e("dasfadsf", "hours=" + timePicker.getHours());
                LogUtil.e("dasfadsf", "minute=" + timePicker.getMinutes());
                // At least one of a specific date or repeat days must be set, or the save is
                // refused with a prompt.
                if (CheckUtil.isNull(repeatTime) && CheckUtil.isNull(specifyTime)) {
                    showMessage(getString(R.string.please_select_repeat_date));
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // Hour and minute are sent as the picker reports them, with no conversion.
                params.put("hour", timePicker.getHours());
                params.put("min", timePicker.getMinutes());
                if (!CheckUtil.isNull(repeatTime)) {
                    params.put("repeatTime", repeatTime);
                }
                if (!CheckUtil.isNull(specifyTime)) {
                    params.put("specifyTime", specifyTime);
                }
                if (!CheckUtil.isNull(remark)) {
                    params.put("remark", remark);
                }
                if (!CheckUtil.isNull(rawUrl)) {
                    params.put("rawUrl", rawUrl);
                }
                if (!CheckUtil.isNull(duration)) {
                    params.put("duration", duration);
                }
                // A non-empty id from the bundle is sent as alarmId; without it the request
                // carries no alarm identifier.
                if (!CheckUtil.isNull(id)) {
                    params.put("alarmId", id);
                }
                showLoadingDialog();
                mineApi.saveOrUpdateAlarm(params)
                        .compose(applySchedulers())
                        .subscribe(new RequestCallBack<EmptyDto>() {
                            @Override
                            public void success(EmptyDto response) {
                                dismissLoadingDialog();
                                showMessage(getString(R.string.save_succeed));
                                // Code 11 makes TimedRemindingActivity refetch its list.
                                EventBus.getDefault().post(new EventCenter(11));
                                finishResult();
                            }

                            @Override
                            public void fail(int errCode, String message) {
                                dismissLoadingDialog();
                                OfflineUtil.dealOffline(context, message, errCode);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
