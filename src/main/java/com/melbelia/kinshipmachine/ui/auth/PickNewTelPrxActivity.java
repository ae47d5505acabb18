/*
 * Lists country dialling prefixes read from the bundled country.json asset and hands the tapped
 * entry back to the caller as a result. init parses the asset into mData and gives that list to
 * CitySelectAdapter, then initSideBar wires the letter sidebar for jumping and the list for
 * picking. A tap stores the chosen CountryDto under "country" and ends the screen through
 * finishResult, while the back text only calls finish.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.CountryDto;
import com.melbelia.kinshipmachine.ui.auth.adapter.CitySelectAdapter;
import com.melbelia.kinshipmachine.widget.SideBar;
import com.google.gson.reflect.TypeToken;
import com.library.activity.BaseActivity;
import com.library.http.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PickNewTelPrxActivity extends BaseActivity {
    @BindView(R.id.dialog)
    TextView dialog;

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.sidebar)
    SideBar sidebar;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private List<CountryDto> mData;
    private CitySelectAdapter mAdapter;

    @Override
    protected int getViewId() {
        return R.layout.activity_pick_new_tel_prx;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvTitle.setText(R.string.phone_number_prx);
        AssetManager assetManager = getAssets();
        // Declared outside the try so the finally block can close the stream even when reading or
        // parsing throws.
        InputStream is = null;
        try {
            is = assetManager.open("country.json");
            // The asset is read in full, in 1024-byte chunks, and decoded as one UTF-8 text before
            // it is parsed as a JSON array.
            byte[] buf = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            mData = JsonUtil.fromJson(bytes.toString("UTF-8"), new TypeToken<List<CountryDto>>() {
            }.getType());
            // If parsing yields null, no adapter is set and the list stays empty, so taps never
            // reach the item listener.
            if (mData != null) {
                mAdapter = new CitySelectAdapter(context, mData);
                listView.setAdapter(mAdapter);
            }

        } catch (IOException e) {
            // A read failure is only logged; the screen still opens and the sidebar is still wired
            // below.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after loading on every path, including after an IOException, so the listeners are
        // set whether or not data was read.
        initSideBar();
    }

    /**
     * 初始化左侧索引字母表
     */
    private void initSideBar() {
        //左侧字母栏拖动事件监听
        sidebar.setTextView(dialog);
        // Dragging over the sidebar jumps the list to the first entry whose section matches the
        // touched letter.
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mData.size() >= 1) {
                    // Only the first character of the touched label is used as the section key.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    // A -1 result means the adapter found no entry for that letter; the count
                    // check also keeps the selection within the rows actually shown.
                    if (position != -1 && position < listView.getCount())
                        listView.setSelection(position);
                }
            }
        });

        //每个城市字母ListView的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mData != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The position is used as an index into mData, the list handed to the adapter.
                    bundle.putSerializable("country", mData.get(position));
                    intent.putExtras(bundle);
                    // RegisterActivity reads this intent's "country" extra in onActivityResult to
                    // fill in the country name and prefix.
                    finishResult(intent);
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
