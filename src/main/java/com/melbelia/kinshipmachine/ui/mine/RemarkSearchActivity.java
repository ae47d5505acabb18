/*
 * Lets the user pick a start and an end date-time, then fetches the location track between them.
 * Tapping either row records which end is being set in state, clears the shared buffer and opens
 * the date wheel. The date callback appends its upload-format date and opens the time dialog,
 * whose callback appends the time and writes the finished text into the matching label. The search
 * button reads both labels back, checks them, and on a non-empty result passes the response to
 * RemarkHistoryActivity.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MapApi;
import com.melbelia.kinshipmachine.dialog.TimeDialog;
import com.melbelia.kinshipmachine.dialog.WheelPickerDialog;
import com.melbelia.kinshipmachine.dto.FriendLocationDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;

public class RemarkSearchActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.rl_start)
    RelativeLayout rlStart;
    @BindView(R.id.rl_end)
    RelativeLayout rlEnd;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    private WheelPickerDialog mDateDialog;
    private TimeDialog mTimeDialog;
    /**
     * Target of the next completed pick: 1 writes to the start label and 2 to the end label; any
     * other value writes to neither.
     */
    private int state = 1;
    private MapApi api = Http.http.createApi(MapApi.class);
    /**
     * Holds one date-time across the two dialogs. Between the date callback and the time callback
     * it holds only the date, and it is emptied after each pick and before each new one.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    protected int getViewId() {
        return R.layout.activity_remark_search;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvContent.setText(R.string.history_title);
        mTimeDialog = new TimeDialog(context);
        mDateDialog = new WheelPickerDialog(context);
    }

    @Override
    protected void initListener() {
        mDateDialog.setCallback(new WheelPickerDialog.Callback() {
            @Override
            public void onReturnDate(String dateString, String uploadDate) {
                // Only the upload-format date goes into the buffer and the display string is
                // ignored, so the labels show the same text that search later sends to the server.
                sb.append(uploadDate);
                mTimeDialog.show();
            }
        });
        mTimeDialog.setCallback(new TimeDialog.Callback() {
            @Override
            public void callback(String time) {
                // With date D and time T the buffer becomes "D T", which is the exact text shown
                // in the label and sent by search.
                sb.append(" ").append(time);
                switch (state) {
                    case 1:
                        tvStartTime.setText(sb.toString());
                        break;
                    case 2:
                        tvEndTime.setText(sb.toString());
                        break;
                }
                // Emptying the buffer here keeps the next pick from starting with this value in
                // front of it.
                sb.setLength(0);
            }
        });
    }

    /**
     * Checks the label texts in the order start, end, then equality, and shows one message for the
     * first failure without sending anything. The labels are the only store of the chosen times.
     */
    private void search() {
        String startTime = tvStartTime.getText().toString();
        if (CheckUtil.isNull(startTime)) {
            showMessage(getString(R.string.please_input_startTime));
        } else {
            String endTime = tvEndTime.getText().toString();
            if (CheckUtil.isNull(endTime)) {
                showMessage(getString(R.string.please_input_endTime));
            } else if (startTime.equals(endTime)) {
                showMessage(getString(R.string.not_equals));
            } else {
                showLoadingDialog();
                api.getTrackList(startTime, endTime)
                        .compose(applySchedulers())
                        .subscribe(new RequestCallBack<FriendLocationDto>() {
                            @Override
                            public void success(FriendLocationDto response) {
                                dismissLoadingDialog();
                                // A response with no locations stays on this screen with a message
                                // instead of opening an empty history.
                                if (response.getLocationList().size() == 0) {
                                    showMessage(getString(R.string.search_empty));
                                } else {
                                    Bundle bundle = new Bundle();
                                    // The whole response goes to the history screen under the key
                                    // "Dto", so it has to be Serializable for putSerializable.
                                    bundle.putSerializable("Dto", response);
                                    startActivity(bundle, RemarkHistoryActivity.class);
                                }

                            }

                            @Override
                            public void fail(int errCode, String message) {
                                // Both the success and the fail path dismiss the loading dialog
                                // before doing anything else.
                                dismissLoadingDialog();
                                // Error code and message are handed to OfflineUtil, and the screen
                                // keeps the times the user entered.
                                OfflineUtil.dealOffline(context,message,errCode);
                            }
                        });
            }
        }

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler below to this activity once the base
        // class's onCreate has run.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.rl_start, R.id.rl_end, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_start:
                state = 1;
                // Resetting here drops a half-built value left behind when a date was picked but
                // no time followed.
                sb.setLength(0);
                mDateDialog.show();
                break;
            case R.id.rl_end:
                state = 2;
                sb.setLength(0);
                mDateDialog.show();
                break;
            case R.id.btn_save:
                search();
                break;
        }
    }
}
