/*
 * Draws page-indicator dots that follow a ViewPager. setViewPager, called once with the page
 * count, first sets the spacing, then adds one faded dot per page as children 0 to n-1, and adds a
 * solid dot last so it is drawn on top. After the first layout, the distance between the first two
 * children is stored in mDotDis. Each scroll then moves the solid dot's left margin by mDotDis
 * times the position plus the fraction scrolled.
 */
package com.melbelia.kinshipmachine.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.utils.Sp2PxUtil;

public class DotTabView extends RelativeLayout {
    private ViewPager viewPager;
    /**
     * Pixel distance between neighbouring faded dots. It stays 0 until the first layout, so
     * scrolls before then leave the solid dot at margin 0. With one page, child 1 is the solid dot
     * itself and the value stays 0.
     */
    private int mDotDis;
    private Context mContext;
    private int divideWidth;

    public DotTabView(Context context) {
        this(context, null);
    }

    public DotTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

    }

    /**
     * 完成与ViewPager联动
     */
    public void setViewPager(ViewPager viewPager, int tabCount, int dWidth) {
        this.viewPager = viewPager;

        // dWidth is in sp; 0 or a negative value falls back to 20sp.
        if (dWidth <= 0) {
            divideWidth = Sp2PxUtil.sp2px(mContext, 20);
        } else {
            divideWidth = Sp2PxUtil.sp2px(mContext, dWidth);
        }

        init(mContext, tabCount);

        if (viewPager != null) {
            //选中圆点
            final ImageView selectDot = new ImageView(mContext);
            selectDot.setBackgroundResource(R.drawable.page_select);
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            selectDot.setLayoutParams(param);
            addView(selectDot, param);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //通过position和当前位移百分比计算移动距离
                    int dis = (int) (mDotDis * positionOffset) + mDotDis * position;
                    LayoutParams params = (LayoutParams) selectDot.getLayoutParams();
                    params.leftMargin = dis;
                    selectDot.setLayoutParams(params);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            selectDot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so the spacing is measured only
                    // once.
                    selectDot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //两个小圆点的距离
                    mDotDis = getChildAt(1).getLeft() - getChildAt(0).getLeft();
                }
            });
        }
    }

    /**
     * 初始化用于展示的小圆点
     */
    private void init(Context context, int tabCount) {
        for (int i = 0; i < tabCount; i++) {
            ImageView unSelectDot = new ImageView(context);
            unSelectDot.setImageResource(R.drawable.page_select);
            // Faded dots use image alpha 80 out of 255. The solid dot sets the same drawable as
            // its background, so it stays fully opaque.
            unSelectDot.setImageAlpha(80);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0)
                params.leftMargin = divideWidth + (i - 1) * divideWidth;
            unSelectDot.setLayoutParams(params);

            addView(unSelectDot, params);
        }
    }

}
