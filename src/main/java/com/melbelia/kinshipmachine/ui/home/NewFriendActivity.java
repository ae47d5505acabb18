/*
 * Shows the friend requests returned by MachineApi.appplyFriendsList in a list backed by mData and
 * NewFriendAdapter. The list is loaded from init, reloaded by a pull-down refresh, and reloaded
 * again whenever a UPDATEFRIENDLIST event arrives; each load replaces the whole list. The "tag"
 * and "type" values from the incoming bundle decide whether the add icon is shown and which
 * request type is queried. Row taps open AgreeActivity or DetailInfoActivity through the shared
 * mBundle, and the add icon opens SearchFriendActivity.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.RequestlistDto;
import com.melbelia.kinshipmachine.ui.home.adapter.NewFriendAdapter;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.widget.NListView;
import com.library.widget.TipLayout;
import com.library.widget.refreshlayout.RefreshLayout;
import com.library.widget.refreshlayout.RefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity  extends BaseActivity{
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.list_view)
    NListView mListView;
    @BindView(R.id.tipLayout)
    TipLayout tipLayout;
    @BindView(R.id.ref_layout)
    RefreshLayout refLayout;
    private Bundle mBundle;
    /**
     * pageNumber is never changed here, so every load asks for the first page of up to 100
     * requests and there is no paging.
     */
    private int pageNumber=1;
    private int pageSize=100;
    /**
     * Stays -1 unless onGetBundle overwrites it, so the add icon is hidden by default.
     */
    private int tag=-1;
    /**
     * Defaults to 1, but onGetBundle replaces it with bundle.getInt("type"), which gives 0 when
     * the key is absent.
     */
    private int type=1;
    /**
     * The adapter holds this same list instance, so loads clear and refill it in place and then
     * notify the adapter, rather than assigning a new list.
     */
    private List<RequestlistDto.AppplyListBean> mData=new ArrayList<>();
    private NewFriendAdapter mAdapter;

    @Override
    protected int getViewId() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A single Bundle is reused for every row click, and each click handler overwrites "type"
        // on it before starting the next screen.
        this.mBundle=new Bundle();
        mTvContent.setText(context.getResources().getString(R.string.new_friend));

        mAdapter = new NewFriendAdapter(context,mData);
        mListView.setAdapter(mAdapter);
        // Only a tag of exactly 1 shows the add icon; -1, 0 and any other value hide it.
        if (tag==1){
            ivAdd.setVisibility(View.VISIBLE);
        }else {
            ivAdd.setVisibility(View.GONE);
        }
        appplyFriendsList();
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        tag=bundle.getInt("tag");
        type=bundle.getInt("type");
    }

    @Override
    public void getEventMessage(EventCenter event) {
        switch (event.getCode()){
            // Another screen posting this code causes a full reload, so the list shows the
            // server's current state.
            case Contanst.UPDATEFRIENDLIST:
                appplyFriendsList();
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * Shows the loading dialog, then fetches page pageNumber with pageSize and type. Both
     * callbacks dismiss the dialog and stop the refresh spinner, so neither is left showing after
     * a pull-down refresh. A null response on success leaves the current list and tip state
     * unchanged.
     */
    private void appplyFriendsList() {
        showLoadingDialog();
        Http.http.createApi(MachineApi.class)
                .appplyFriendsList(pageNumber,pageSize,type)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<RequestlistDto>() {
                    @Override
                    public void success(RequestlistDto response) {
                        dismissLoadingDialog();
                        refLayout.setRefreshing(false);
                        if (response != null){
                            // The list is cleared before adding so that a reload replaces the rows
                            // instead of appending duplicates.
                            mData.clear();
                            mData.addAll(response.getAppplyList());
                            mAdapter.notifyDataSetChanged();
                            // An empty result switches TipLayout to its empty view. Any rows bring
                            // the list back, for example after an earlier empty load.
                            if (mData.size()==0){
                                tipLayout.showEmpty();
                            }else {
                                tipLayout.showContent();
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        refLayout.setRefreshing(false);
                        // On failure the existing rows stay on screen and only the error text is
                        // shown.
                        showMessage(errStr);
                    }
                });
    }

    @Override
    protected void initListener() {
        mAdapter.setOnViewClickListener(new NewFriendAdapter.OnViewClickListener() {
            @Override
            public void onAgreed(RequestlistDto.AppplyListBean itemObject) {
                mBundle.putInt("tag",Contanst.AGREETOAPPLYFRIEND);
                mBundle.putSerializable("AppplyListBean",itemObject);
                mBundle.putInt("type",itemObject.getType());
                startActivity(mBundle,  AgreeActivity.class);
            }

            @Override
            public void onWaitVerify(RequestlistDto.AppplyListBean itemObject) {
                mBundle.putInt("tag",Contanst.AGREETOAPPLYFRIEND);
                mBundle.putSerializable("AppplyListBean",itemObject);
                mBundle.putInt("type",itemObject.getType());
                startActivity(mBundle,  AgreeActivity.class);
            }

            @Override
            public void onHasAgreed(RequestlistDto.AppplyListBean itemObject) {
                // Already-agreed requests open DetailInfoActivity, keyed by the request's destUid
                // instead of the whole request object.
                mBundle.putLong("destUid",itemObject.getDestUid());
                mBundle.putInt("type",itemObject.getType());
                startActivity(mBundle,  DetailInfoActivity.class);
            }
        });

        // Setting the direction to TOP limits the gesture to pull-down, which is the only callback
        // here that reloads.
        refLayout.setDirection(RefreshLayoutDirection.TOP);
        refLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
                             @Override
                             public void onPullDownToRefresh() {
                                 // 下拉刷新
                                 appplyFriendsList();
                             }

                             @Override
                             public void onPullUpToRefresh() {
                                 // 上拉刷新
                             }
                         });
        ivAdd.setOnClickListener(v -> {
            Bundle bundle=new Bundle();
            // The search screen always gets type 2 here, whatever type this screen was opened
            // with.
            bundle.putInt("type",2);
            startActivity(bundle, SearchFriendActivity.class);
        });
    }
}
