/*
 * Loads the entries returned by getManagerList into a list and lets the user change each entry's
 * role through dialogs. init binds the adapter to mData and starts the first load. initListener
 * sends the adapter's row callbacks to dialogs whose top button calls setAsManager and whose
 * middle button calls setAuth or removeAuth for that row's id. Each change request shows the
 * loading dialog, reports success and then calls getData again, so the rows come from the server
 * rather than being edited locally. Any failure dismisses the dialog and goes to
 * OfflineUtil.dealOffline.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.ManagerDialog;
import com.melbelia.kinshipmachine.dialog.SosSettingDialog;
import com.melbelia.kinshipmachine.dto.ManagerListDto;
import com.melbelia.kinshipmachine.ui.home.adapter.PermissionManagerAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.NListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理员
 */
public class PermissionManagerActivity extends BaseActivity {

    @BindView(R.id.list_view)
    NListView mListView;
    /**
     * getData clears and refills this same list and then notifies the adapter built on it, so the
     * list object is never replaced.
     */
    private List<ManagerListDto> mData = new ArrayList<>();
    private PermissionManagerAdapter mAdapter;
    private MachineApi api = Http.http.createApi(MachineApi.class);
    /**
     * The three dialogs are created on first use and reused on later taps.
     */
    private ManagerDialog mManagerDialog;
    private SosSettingDialog mAuthDialog;
    private SosSettingDialog mHasAuthDialog;

    @Override
    protected void onGetBundle(Bundle bundle) {

    }


    @Override
    protected int getViewId() {
        return R.layout.activity_permission_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter starts on the empty mData, and getData fills it once the request completes.
        mAdapter = new PermissionManagerAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        getData();
    }

    @Override
    protected void initListener() {
        mAdapter.setOnViewClickListener(new PermissionManagerAdapter.OnViewClickListener() {
            @Override
            public void onAuth(long id) {
                if (mAuthDialog == null) {
                    mAuthDialog = new SosSettingDialog(context);
                }
                mAuthDialog.show();
                // The title and two button labels are set on every tap because mAuthDialog and
                // mHasAuthDialog are separate instances with different middle labels.
                mAuthDialog.setButtonText(getResources().getString(R.string.permission_tip),
                        getResources().getString(R.string.set_manager),
                        getResources().getString(R.string.granted_permission));
                mAuthDialog.setCancelButton(true);
                // The listener is replaced on every tap so that it captures the id of the row just
                // tapped; the reused dialog would otherwise act on the id from an earlier tap.
                mAuthDialog.setOnSosListener(new SosSettingDialog.OnSosListener() {
                    @Override
                    public void onTop() {
                        setAsManager(id);
                    }

                    @Override
                    public void onMiddle() {
                        setAuth(id);
                    }
                });
            }

            @Override
            public void onManager() {
                // This dialog gets no listener here, so it is only shown.
                if (mManagerDialog == null) {
                    mManagerDialog = new ManagerDialog(context);
                }
                mManagerDialog.show();
            }

            @Override
            public void onHasAuth(long id) {
                if (mHasAuthDialog == null) {
                    mHasAuthDialog = new SosSettingDialog(context);
                }
                mHasAuthDialog.show();
                mHasAuthDialog.setButtonText(getResources().getString(R.string.permission_tip),
                        getResources().getString(R.string.set_manager),
                        getResources().getString(R.string.cancel_permission));
                mHasAuthDialog.setCancelButton(true);
                // Same pattern as onAuth, but here the middle button calls removeAuth instead of
                // setAuth.
                mHasAuthDialog.setOnSosListener(new SosSettingDialog.OnSosListener() {
                    @Override
                    public void onTop() {
                        setAsManager(id);
                    }

                    @Override
                    public void onMiddle() {
                        removeAuth(id);
                    }
                });
            }
        });
    }

    /**
     * Refreshes the rows from the server; each change request below calls it again after it
     * succeeds.
     */
    private void getData() {
        showLoadingDialog();
        api.getManagerList().compose(applySchedulers()).subscribe(new RequestCallBack<List<ManagerListDto>>() {
            @Override
            public void success(List<ManagerListDto> response) {
                dismissLoadingDialog();
                // When CheckUtil.isNull flags the response, the rows already on screen stay
                // unchanged.
                if (!CheckUtil.isNull(response)) {
                    mData.clear();
                    mData.addAll(response);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    /**
     * 设置管理员
     */
    private void setAsManager(long id) {
        showLoadingDialog();
        api.setAsManager(id).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                // The success message comes first, then the dialog closes, and getData reloads the
                // rows so the new role appears.
                showMessage(getString(R.string.setting_succeed));
                dismissLoadingDialog();
                getData();
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    /**
     * 授权
     */
    private void setAuth(long id) {
        showLoadingDialog();
        // Same flow as setAsManager: message, dismiss, reload; failures go to OfflineUtil.
        api.giveAuth(id).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                showMessage(getString(R.string.setting_succeed));
                dismissLoadingDialog();
                getData();
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    /**
     * 取消授权
     */
    private void removeAuth(long id) {
        // Mirrors setAuth against the removeAuth endpoint.
        showLoadingDialog();
        api.removeAuth(id).compose(applySchedulers()).subscribe(new RequestCallBack<EmptyDto>() {
            @Override
            public void success(EmptyDto response) {
                showMessage(getString(R.string.setting_succeed));
                dismissLoadingDialog();
                getData();
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    /**
     * The back view only triggers the normal back navigation.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        onBackPressed();

    }
}
