/*
 * Displays one message whose phone, time and content arrive as Bundle strings under the keys
 * title, time and content. onGetBundle copies them into fields, using an empty string for any
 * missing key. init then writes them into the three text views, so the fields must be filled
 * before init runs. startDetail is the entry point used by the receiver list.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;

/**
 * 详情
 */
public class MesssageDetailActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;

    private String title;
    private String time;
    private String content;

    @Override
    protected int getViewId() {
        return R.layout.activity_messsage_detail;
    }

    /**
     * Passes the caller's bundle through to BaseActivity.startActivity with this class as the
     * target.
     */
    public static void startDetail(BaseActivity baseActivity, Bundle bundle) {
        baseActivity.startActivity(bundle, MesssageDetailActivity.class);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        title = bundle.getString("title", "");
        time = bundle.getString("time", "");
        content = bundle.getString("content", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvTitle.setText(title);
        tvContent.setText(content);
        tvTime.setText(time);
    }

    @Override
    protected void initListener() {

    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
