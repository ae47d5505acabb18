/*
 * Shows the name-entry screen: init puts the input_name string into the title view, and one click
 * handler, registered for the back, play and record-again views, acts on the back view by calling
 * onBackPressed.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;

public class InputNameActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;
    @BindView(R.id.ll_record_again)
    LinearLayout mLlRecordAgain;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;

    @Override
    protected int getViewId() {
        return R.layout.activity_input_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.input_name));
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    /**
     * Dispatches on the clicked view's id, so every registered view shares this single entry
     * point.
     */
    @OnClick({R.id.tv_back, R.id.iv_play, R.id.ll_record_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }
}
