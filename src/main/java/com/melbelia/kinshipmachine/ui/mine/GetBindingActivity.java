/*
 * Fragment screen with two image buttons. Tapping the bind image opens ScanActivity with a bundle
 * carrying tag 1 and mFlag 5015; a click on the buy image is received but does nothing. init and
 * initListener are empty, so all behaviour comes from the click handler.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.library.activity.BaseFragment;

/**
 * 修改绑定设备号
 */

public class GetBindingActivity extends BaseFragment {


    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.iv_bind)
    ImageView ivBind;
    @BindView(R.id.iv_buy)
    ImageView ivBuy;
    @BindView(R.id.tv_can)
    TextView tvCan;

    @Override
    protected int getViewId() {
        return R.layout.activity_get_binding;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }


    /**
     * Only the two images are wired here; tvContent and tvCan are bound but this class never
     * touches them.
     */
    @OnClick({R.id.iv_bind, R.id.iv_buy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bind:
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 1);
                bundle.putInt("mFlag", 5015);
                startActivity(bundle, ScanActivity.class);
                break;
            case R.id.iv_buy:
                break;
        }

    }
}
