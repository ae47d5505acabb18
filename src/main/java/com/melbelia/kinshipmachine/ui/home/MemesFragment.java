/*
 * Shows a four-column grid of drawable images chosen by the "type" argument, and reports a tapped
 * image and its title to a listener. getFragment stores the type in the arguments Bundle. init
 * reads that type, fills gifImg (the list given to the adapter), sets up the RecyclerView, and
 * connects the adapter's selection callback. On a tap, that callback looks up the drawable and a
 * title string by the same position. If no listener has been set, taps are ignored.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.home.adapter.MemesAdapter;
import com.library.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MemesFragment extends BaseFragment {
    private List<Integer> gifImg = new ArrayList<>();
    /**
     * The adapter is built once around gifImg, so init changes this list in place and calls
     * notifyDataSetChanged rather than creating a new adapter.
     */
    private MemesAdapter adapter = new MemesAdapter(gifImg);
    private onSelect memeSelect;
    private int type;
    /**
     * These titles are reported for type 0 and are read by adapter position. The eight entries
     * match the eight drawables added in case 0 of init.
     */
    private String[] memesTitle = {"2", "3", "5",
            "4", "6", "7",
            "8", "9"};
    /**
     * These titles are reported for type 1. The four entries match the four drawables added in
     * case 1 of init.
     */
    private String[] memesTitle1 = {"10", "11",
            "12", "1"};
    @BindView(R.id.rv_memes)
    RecyclerView rvMemes;

    @Override
    protected int getViewId() {
        return R.layout.fragments_memes;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // This reads the arguments Bundle that getFragment sets.
        type = getArguments().getInt("type");
        // Clearing first stops the list from holding duplicates if init runs again on the same
        // instance.
        gifImg.clear();
        // Any type other than 0 or 1 leaves the list empty, so the grid shows nothing.
        switch (type) {
            case 0:
                gifImg.add(R.drawable.fadai);
                gifImg.add(R.drawable.haixiu);
                gifImg.add(R.drawable.huaixiao);
                gifImg.add(R.drawable.huaji);
                gifImg.add(R.drawable.kuqi);
                gifImg.add(R.drawable.qinqin);
                gifImg.add(R.drawable.shengqi);
                gifImg.add(R.drawable.songhua);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                gifImg.add(R.drawable.touxiao);
                gifImg.add(R.drawable.weixiao);
                gifImg.add(R.drawable.yihuo);
                gifImg.add(R.drawable.ziya);
                adapter.notifyDataSetChanged();
                break;
        }

        // There are four columns, so type 0's eight images fill two rows and type 1's four images
        // fill one row.
        rvMemes.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        rvMemes.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 4 pixels on the left, top and right and 8 on the bottom.
                outRect.set(4, 4, 4, 8);
            }
        });
        rvMemes.setAdapter(adapter);

        adapter.setOnSelectedListener(new MemesAdapter.onMemeSelect() {
            @Override
            public void onSelect(int position) {
                if (memeSelect != null) {
                    // The title array is picked by the same type that filled gifImg, so one
                    // position points to matching entries in both.
                    switch (type) {
                        case 0:
                            memeSelect.onSelect(gifImg.get(position), memesTitle[position]);
                            break;
                        case 1:
                            memeSelect.onSelect(gifImg.get(position), memesTitle1[position]);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The callback reads memeSelect when a tap happens, so this works whether it is called before
     * or after init.
     */
    public void setOnSelectedListener(onSelect select) {
        memeSelect = select;
    }

    @Override
    protected void initListener() {
    }

    public interface onSelect {
        void onSelect(int res, String title);
    }

    public static MemesFragment getFragment(int type) {
        MemesFragment fragment = new MemesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
