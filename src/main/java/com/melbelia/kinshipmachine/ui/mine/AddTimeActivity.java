/*
 * Lets the user choose a start and an end time and saves them as a new mode through
 * MachineApi.addMode. Each time row lazily creates its own TimeDialog and reuses it afterwards;
 * the dialog's callback writes the chosen text into the matching TextView. Save sends both
 * TextView texts as they stand, without checks. On success it shows a message, posts
 * UPDATEMODELIST on EventBus and finishes, and failures go to OfflineUtil.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.TimeDialog;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AddTimeActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_start_time)
    TextView mTvStartTime;
    @BindView(R.id.tv_end_time)
    TextView mTvEndTime;
    /**
     * Each picker is kept after its first use so reopening a row reuses the same dialog.
     */
    private TimeDialog mStartTimeDialog;
    private TimeDialog mEndTimeDialog;
    private MachineApi api = Http.http.createApi(MachineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_add_time;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.add));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.ll_start_time, R.id.ll_end_time, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.ll_start_time:
                // Created on first tap only. The callback is set again on every show and writes
                // into mTvStartTime.
                if (mStartTimeDialog == null) {
                    mStartTimeDialog = new TimeDialog(context);
                }
                mStartTimeDialog.show();
                mStartTimeDialog.setCallback(new TimeDialog.Callback() {
                    @Override
                    public void callback(String time) {
                        mTvStartTime.setText(time);
                    }
                });
                break;
            case R.id.ll_end_time:
                // Same pattern for the end time, writing into mTvEndTime.
                if (mEndTimeDialog == null) {
                    mEndTimeDialog = new TimeDialog(context);
                }
                mEndTimeDialog.show();
                mEndTimeDialog.setCallback(new TimeDialog.Callback() {
                    @Override
                    public void callback(String time) {
                        mTvEndTime.setText(time);
                    }
                });
                break;
            case R.id.btn_save:
                // Passes the displayed texts directly, so whatever the TextViews currently hold,
                // including an unset value, reaches the server.
                addMode(mTvStartTime.getText().toString(), mTvEndTime.getText().toString());
                break;
        }
    }

    private void addMode(String start, String end) {
        showLoadingDialog();
        api.addMode(start, end).compose(this.<EmptyDto>applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                dismissLoadingDialog();
                showMessage(getString(R.string.add_succeed));
                // Tells subscribers that the mode list changed before this screen closes.
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMODELIST));
                finish();
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                // Errors are forwarded to OfflineUtil.dealOffline with the server's message and
                // code.
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    /**
     * Parses with pattern "MM:dd", month then day of month, and returns epoch milliseconds. It
     * returns 0 when parsing throws ParseException.
     */
    private long str2Date(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM:dd");
        long date = 0;
        try {
            Date parse = simpleDateFormat.parse(str);
            date = parse.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
