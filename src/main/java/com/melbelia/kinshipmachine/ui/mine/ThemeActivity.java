/*
 * Lets the user pick one of two themes, "1" or "2", and saves the choice as the "theme" machine
 * setting. onGetBundle reads the current theme and initListener shows its check mark. Card clicks
 * change only the local choice, and confirm sends it to the server. On success, UPDATESETTING is
 * posted and the screen closes.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;

import org.greenrobot.eventbus.EventBus;

public class ThemeActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_1)
    ImageView mIv1;
    @BindView(R.id.iv_2)
    ImageView mIv2;
    /**
     * The choice that confirm sends: "1", "2", or "" until the incoming theme or a card click sets
     * it.
     */
    private String value = "";
    private String theme = "";
    private MachineApi api = Http.http.createApi(MachineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(getResources().getString(R.string.theme));
    }

    @Override
    protected void initListener() {
        // Relies on onGetBundle having filled theme. Any other value leaves both marks as the
        // layout sets them and leaves value empty, so confirm sends "" unless a card is clicked
        // first.
        switch (theme) {
            case "1":
                mIv1.setVisibility(View.VISIBLE);
                mIv2.setVisibility(View.INVISIBLE);
                value = "1";
                break;
            case "2":
                mIv1.setVisibility(View.INVISIBLE);
                mIv2.setVisibility(View.VISIBLE);
                value = "2";
                break;
        }
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        theme = bundle.getString("theme");
    }

    @OnClick({R.id.tv_back, R.id.card_view_1, R.id.card_view_2, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.card_view_1:
                mIv1.setVisibility(View.VISIBLE);
                mIv2.setVisibility(View.INVISIBLE);
                value = "1";
                break;
            case R.id.card_view_2:
                mIv1.setVisibility(View.INVISIBLE);
                mIv2.setVisibility(View.VISIBLE);
                value = "2";
                break;
            case R.id.btn_confirm:
                // Card clicks never reach the server; only confirm does.
                setMachineSetting("theme", value);
                break;
        }
    }

    private void setMachineSetting(String key, String value) {
        showLoadingDialog();
        api.setMachineSetting(key, value)
                .compose(this.<EmptyDto>applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // The event is posted before finish, so a listening SwitchMachineActivity
                        // reloads its device list. On fail, the screen stays open.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        dismissLoadingDialog();
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }
}
