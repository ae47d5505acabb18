/*
 * Shows a bottom popup with a horizontal row of six items that work as a level picker. Tapping
 * item n checks items 0 to n, unchecks the rest, and passes n to the onLightSelect listener. The
 * starting level is read from the Hawk key "machine_light". While the popup is shown the host
 * window is dimmed to 0.5 alpha, and any dismissal restores it to 1.0. setListener must be called
 * before the first tap, because the click handler calls the listener without a null check.
 */
package com.melbelia.kinshipmachine.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.LigthtDto;
import com.melbelia.kinshipmachine.widget.Adapter.MBaseRecyclerAdapter;
import com.melbelia.kinshipmachine.widget.Adapter.MyAdapter;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet implements View.OnClickListener {
    private PopupWindow popupWindow;
    /**
     * The activity window whose alpha is dimmed while the popup is shown and restored on dismiss.
     */
    private Window window;
    private Context context;
    private MyAdapter adapter;
    private onLightSelect select;


    /**
     * The six items whose checked flags show the selected level; positions 0 to 5 are the only
     * valid levels.
     */
    List<LigthtDto> list = new ArrayList<>();

    public ActionSheet(Activity activity) {
        this.context = activity;
        window = activity.getWindow();
        initBottom();
    }

    private void initBottom() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        //设置pop获取焦点，如果为false点击返回按钮会退出当前Activity，如果pop中有Editor的话，focusable必须要为true
        popupWindow.setFocusable(true);
        //设置点击pop外侧消失，默认为false；在focusable为true时点击外侧始终消失
        popupWindow.setOutsideTouchable(false);
        // Any dismissal, including the back key allowed by focusable, goes through dismiss() so
        // the window alpha is always restored.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        TextView cancel = view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        RecyclerView rv = view.findViewById(R.id.pick_rv);
        // Six placeholder items with empty text; the count alone sets the range of levels.
        for (int i = 0; i < 6; i++) {
            list.add(new LigthtDto(""));
        }
        // Overwritten moments later by setDefault with the stored level.
        list.get(0).setCheck(true);
        adapter = new MyAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new MBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: tapping position 2 checks items 0, 1 and 2 and unchecks items 3, 4 and
                // 5.
                for (int i = 0; i <= position; i++) {
                    list.get(i).setCheck(true);
                }
                for (int i = position + 1; i < list.size(); i++) {
                    list.get(i).setCheck(false);
                }
                adapter.notifyDataSetChanged();
                select.lightSelect(position);
            }
        });

        // The stored level is 1-based and defaults to 1; setDefault takes a 0-based index. For
        // example, a stored 3 checks items 0 to 2. A stored value above 6 runs past the list, and
        // 0 leaves every item unchecked.
        int pos = Hawk.get("machine_light",1);
        setDefault(pos-1);
    }

    /**
     * Applies the same fill rule as a tap but does not call the listener. Valid values run from -1
     * to 5, and -1 unchecks every item.
     */
    public void setDefault(int pos) {
        for (int i = 0; i <= pos; i++) {
            list.get(i).setCheck(true);
        }
        for (int i = pos + 1; i < list.size(); i++) {
            list.get(i).setCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(onLightSelect select) {
        this.select = select;
    }

    private void dismiss() {
        popupWindow.dismiss();
        setBackgroundAlpha(window, 1.0f);
    }

    //设置屏幕透明度
    private void setWindowAlpha() {
        setBackgroundAlpha(window, 0.5f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    private void setBackgroundAlpha(Window window, float bgAlpha) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
    }

    public void showWindow(View v) {
        setWindowAlpha();
        // The popup is lifted above the system navigation bar by that bar's height in pixels, read
        // from the platform dimen "navigation_bar_height".
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationHeight = context.getResources().getDimensionPixelSize(resourceId);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, navigationHeight);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text registers this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface onLightSelect {
        void lightSelect(int position);
    }
}
