/*
 * Runs the three-tab main screen: init reuses or creates one fragment per tab, showTab swaps them
 * in one transaction and recolours the labels, and onEventComing turns bus events into tab dots or
 * a dialog. mFragments, TAGS and the label array share the same index order, and mCurrentTab
 * remembers the visible index so repeated taps do nothing.
 */
package com.melbelia.kinshipmachine.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.MqttServiceImp;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.find.FindFragment;
import com.melbelia.kinshipmachine.ui.home.HomeFragment;
import com.melbelia.kinshipmachine.ui.mine.MineFragment;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;

/**
 * Main screen with the Home, Find and Mine tabs. Each tab's fragment is added the first time it
 * is shown and is only hidden afterwards, so it keeps its state. Starting here also starts the
 * MQTT service.
 */
public class MainActivity extends BaseActivity {
    /**
     * Tags under which each fragment is added; the index here must match mFragments and the label
     * order in showTab.
     */
    private static final String[] TAGS = {"home", "find", "mine"};

    @BindView(R.id.tv_home)
    TextView mTvHome;
    @BindView(R.id.tv_find)
    TextView mTvFind;
    @BindView(R.id.tv_mine)
    TextView mTvMine;
    @BindView(R.id.v_home_dot)
    View mHomeDot;
    @BindView(R.id.v_mine_dot)
    View mMineDot;

    private Fragment[] mFragments = new Fragment[3];
    /**
     * Starts at -1 so the first showTab(0) is not skipped; it is not saved, so a recreated
     * activity always opens on Home.
     */
    private int mCurrentTab = -1;

    @Override
    protected int getViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Fragments restored by the FragmentManager are reused instead of being added twice.
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            // findFragmentByTag returns null when nothing with that tag was restored, and the next
            // lines fill those slots, so showTab never meets a null entry.
            mFragments[i] = manager.findFragmentByTag(TAGS[i]);
        }
        if (mFragments[0] == null) mFragments[0] = new HomeFragment();
        if (mFragments[1] == null) mFragments[1] = new FindFragment();
        if (mFragments[2] == null) mFragments[2] = new MineFragment();
        showTab(0);
        // Runs on every init, including after recreation; a service that is already running is not
        // started twice but receives the start request again.
        startService(new Intent(context, MqttServiceImp.class));
    }

    @Override
    protected void initListener() {
    }

    @OnClick({R.id.rl_home, R.id.rl_find, R.id.rl_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_home:
                showTab(0);
                break;
            case R.id.rl_find:
                showTab(1);
                break;
            case R.id.rl_mine:
                showTab(2);
                break;
        }
    }

    private void showTab(int index) {
        if (index == mCurrentTab) {
            return;
        }
        // All adds, shows and hides go into one transaction. A fragment never shown is not added
        // until its tab is chosen, and is given its tag so init can find it later.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            Fragment fragment = mFragments[i];
            if (i == index) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.fl_container, fragment, TAGS[i]);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss lets a tap after the state is saved still switch, but the change may
        // be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        mCurrentTab = index;
        TextView[] tabs = {mTvHome, mTvFind, mTvMine};
        for (int i = 0; i < tabs.length; i++) {
            // Example: index 1 paints Find with mainColor and Home and Mine with text_363636.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.mainColor : R.color.text_363636));
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // 10003 and 10004 carry 1 to show the dot on the Home or Mine tab and 0 to hide it.
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEMOCK_HOME:
                // Any payload other than an Integer 1, including null, hides the dot.
                mHomeDot.setVisibility(isOne(eventCenter.getData()) ? View.VISIBLE : View.GONE);
                break;
            case Contanst.UPDATEMOCK_MACHINE:
                mMineDot.setVisibility(isOne(eventCenter.getData()) ? View.VISIBLE : View.GONE);
                break;
            case Contanst.SHOWDIALOG:
                // String.valueOf turns a null payload into the text null rather than throwing.
                new AlertDialog.Builder(context)
                        .setMessage(String.valueOf(eventCenter.getData()))
                        .setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                        .show();
                break;
            default:
                break;
        }
    }

    private boolean isOne(Object data) {
        // Checks the type first, so a null or non-Integer payload gives false; a Long 1, for
        // example, is not an Integer and also returns false.
        return data instanceof Integer && (Integer) data == 1;
    }
}
