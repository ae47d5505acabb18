/*
 * Shows the app's version screen, where the back button closes it and getVersonName reads
 * versionName from the package manager.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;

public class CheckUpdateActivity extends BaseActivity {
    @Override
    protected int getViewId() {
        return R.layout.activity_check_update;
    }

    private void getVersion() {

    }
    @Override
    protected void init(Bundle savedInstanceState) {
        getVersion();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public String getVersonName() {
        String verName = "";
        try {
            verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }


    @OnClick({R.id.tv_back, R.id.tv_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
