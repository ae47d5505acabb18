/*
 * Shows a three-image swipe guide and, when the user confirms on the last page, records that the
 * guide has been seen and routes to the main screen or the login screen. init builds one
 * full-screen, center-cropped ImageView per entry in pages into viewList. The inner adapter hands
 * those views to the ViewPager by position. The page-change listener moves the highlighted dot
 * among view1 to view3 and, on the last page, swaps the dot row for the confirm button. The
 * confirm click writes first_in to Hawk and reads is_login from it before finishing.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.library.activity.BaseActivity;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.ll_circle)
    LinearLayout llCircle;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private ArrayList<View> viewList;
    /**
     * Guide images in display order. The length sets the adapter's page count and which position
     * counts as the last page, but the dot handling in onPageSelected only covers positions 0 to
     * 2.
     */
    private Integer[] pages =
            new Integer[]{R.mipmap.ic_guide1, R.mipmap.ic_guide2, R.mipmap.ic_guide3};


    /**
     * 获取Bundle中的值
     */
    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected int getViewId() {
        return R.layout.activity_guide;
    }


    /**
     * 在这里可设置控件数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {

        viewList = new ArrayList<>();
        GuidePageAdapter adapter = new GuidePageAdapter();
        mViewPager.setAdapter(adapter);

        // Each page view is created once here and kept, so the adapter only attaches and detaches
        // existing views instead of building new ones.
        for (Integer page : pages) {

            //自定义布局
            ImageView iv = new ImageView(context);
            iv.setImageResource(page);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            viewList.add(iv);

        }

    }

    @Override
    public void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // The draw_cirle_white_3 background marks the current page's dot and
                // draw_cirle_white_2 marks the others. Position 1, for example, highlights only
                // view2.
                if (position == 0) {
                    view1.setBackgroundResource(R.drawable.draw_cirle_white_3);
                    view2.setBackgroundResource(R.drawable.draw_cirle_white_2);
                    view3.setBackgroundResource(R.drawable.draw_cirle_white_2);

                } else if (position == 1) {
                    view1.setBackgroundResource(R.drawable.draw_cirle_white_2);
                    view2.setBackgroundResource(R.drawable.draw_cirle_white_3);
                    view3.setBackgroundResource(R.drawable.draw_cirle_white_2);

                } else if (position == 2) {
                    view1.setBackgroundResource(R.drawable.draw_cirle_white_2);
                    view2.setBackgroundResource(R.drawable.draw_cirle_white_2);
                    view3.setBackgroundResource(R.drawable.draw_cirle_white_3);
                }

                // With three images, position 2 is the last page, so the confirm button appears
                // and the dot row leaves the layout. Swiping back to an earlier page hides the
                // button again.
                if (position == (pages.length - 1)) {
                    btnConfirm.setVisibility(View.VISIBLE);
                    llCircle.setVisibility(View.GONE);
                } else {
                    btnConfirm.setVisibility(View.GONE);
                    llCircle.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Stores first_in as false, then goes on by is_login.
                Hawk.put("first_in", false);
                // is_login defaults to false when nothing was stored, so a first run always goes
                // to LoginActivity.
                boolean isLogin = Hawk.get("is_login", false);
                if (isLogin) {
                    startActivity(null, MainActivity.class);
                } else {
                    startActivity(null, LoginActivity.class);
                }
                // Finishing removes the guide from the back stack, so Back from the next screen
                // does not return here.
                finish();

                break;
        }
    }

    /**
     * Serves the prebuilt views from viewList. instantiateItem attaches the view for a position
     * and returns that same view as the key, which isViewFromObject matches by identity.
     * destroyItem detaches it so it can be attached again later.
     */
    private class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

}
