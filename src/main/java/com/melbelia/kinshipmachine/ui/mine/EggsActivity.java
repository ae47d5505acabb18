/*
 * Hosts three pages of picture grids in a pager, one EggsFragment each for types 0, 1 and 2, with
 * three radio buttons acting as tabs. The radio group and the pager drive each other: checking a
 * button moves the pager, and swiping to a page checks the matching button. An intro button opens
 * a description dialog.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dialog.DesDialog;
import com.library.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EggsActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.rb_1)
    RadioButton mRb1;
    @BindView(R.id.rb_2)
    RadioButton mRb2;
    @BindView(R.id.rb_3)
    RadioButton mRb3;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.radioGroup)
    RadioGroup mRadioGroup;

    private DesDialog mDesDialog;

    /**
     * A fragment's index in this list equals its pager position and the type passed to it, which
     * both the radio listener and the page listener rely on.
     */
    private List<EggsFragment> mFragments = new ArrayList<>();

    @Override
    protected int getViewId() {
        return R.layout.activity_eggs;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mFragments.add(EggsFragment.getFragment(0));
        mFragments.add(EggsFragment.getFragment(1));
        mFragments.add(EggsFragment.getFragment(2));
        // getItem returns the prebuilt instances by position, and getCount is 3.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
    }

    @Override
    protected void initListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its page index. Any other id is ignored.
                switch (checkedId) {
                    case R.id.rb_1:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_2:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_3:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three are cleared first, so only the button for the new page stays checked.
                // Checking it also fires the radio listener, which asks the pager for the page it
                // already shows.
                mRb1.setChecked(false);
                mRb2.setChecked(false);
                mRb3.setChecked(false);
                switch (position) {
                    case 0:
                        mRb1.setChecked(true);
                        break;
                    case 1:
                        mRb2.setChecked(true);
                        break;
                    case 2:
                        mRb3.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @OnClick({R.id.tv_back, R.id.btn_intro})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_intro:
                // The dialog is created on first use and reused on later clicks.
                if (mDesDialog == null) {
                    mDesDialog = new DesDialog(context);
                }
                mDesDialog.show();
                // The text is set after show, and is set again on every click.
                mDesDialog.setDes(getResources().getString(R.string.eggs_intro));
                break;
        }
    }
}
