/*
 * Collects a remark for a recording, prefilled from the "input" extra. On save it passes the
 * remark, with the "id" extra when one was given, to TimedSettingActivity for a result. When that
 * screen returns RESULT_OK under request code 1001, this screen closes through finishResult, so
 * the two screens leave together.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;

/**
 * 录入录音备注内容
 */

public class InputRecordingContentActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_alarm)
    EditText mEtAlarm;
    @BindView(R.id.btn_save)
    BGButton mBtnSave;
    private String input;
    private String id;
    private final int REQUEST_CODE = 1001;

    /**
     * Static entry point: callers start this screen through BaseActivity.startActivity with their
     * own bundle, which onGetBundle later reads.
     */
    public static void startInputActivity(BaseActivity context, Bundle bundle) {
        context.startActivity(bundle, InputRecordingContentActivity.class);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_input_recording_content;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.manually_fill_in));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // Both extras default to an empty string when the key is absent; the input text prefills
        // the editor so the user can change it rather than retype it.
        input = bundle.getString("input", "");
        mEtAlarm.setText(input);
        id = bundle.getString("id", "");
    }

    @OnClick({R.id.tv_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_save:
                // The text is trimmed before the emptiness check, so leading and trailing spaces
                // never reach the next screen.
                String remark = mEtAlarm.getText().toString().trim();
                if (CheckUtil.isNull(remark)) {
                    showMessage(getString(R.string.conten_not_empty));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("remark", remark);
                if (!CheckUtil.isNull(id)) {
                    bundle.putString("id", id);
                }
                startForResult(bundle, REQUEST_CODE, TimedSettingActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return under this screen's own request code closes it; a cancelled
        // result leaves the remark open for editing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    finishResult();
                    break;
            }
        }
    }
}
