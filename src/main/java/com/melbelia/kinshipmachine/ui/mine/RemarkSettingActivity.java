/*
 * Shows the list of fence entries fetched from the server and opens the map screen, either for a
 * tapped entry or with no entry for the add button. The list reloads on every resume, so changes
 * made on the map screen appear once the user comes back. mData is the same list instance the
 * adapter was built with, so each load refills it in place and then notifies the adapter.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MapApi;
import com.melbelia.kinshipmachine.dto.trackListDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.RemarkSettingAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class RemarkSettingActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.btn_add)
    ImageView btnAdd;
    @BindView(R.id.listView)
    ListView listView;

    private RemarkSettingAdapter adapter;
    private MapApi api = Http.http.createApi(MapApi.class);
    /**
     * Shared with the adapter by reference; assigning a new list to this field instead of changing
     * it in place would leave the adapter showing the old rows.
     */
    private List<trackListDto.FenceListBean> mData = new ArrayList<>();

    @Override
    protected int getViewId() {
        return R.layout.activity_remark_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvContent.setText(R.string.loc_title);

        adapter = new RemarkSettingAdapter(context, mData);
        listView.setAdapter(adapter);

    }

    private void getList() {
        // On success the whole list is replaced by the response. On failure the previous rows stay
        // and the error goes to the offline handler.
        api.getTrackList()
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<trackListDto>() {
                    @Override
                    public void success(trackListDto response) {
                        mData.clear();
                        mData.addAll(response.getFenceList());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context,message,errCode);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in init also covers the first display, because onResume follows
        // creation.
        getList();
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped entry is passed under "Dto". Position indexes mData, which matches
                // the adapter's rows because both use the same list.
                bundle.putSerializable("Dto", mData.get(position));
                startActivity(bundle, RemarkMapActivity.class);
            }
        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add:
                // Opens the map screen with no bundle, unlike an item tap, which attaches the
                // entry under "Dto".
                startActivity(null, RemarkMapActivity.class);
                break;
        }
    }
}
