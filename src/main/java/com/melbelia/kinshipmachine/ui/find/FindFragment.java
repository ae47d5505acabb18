/*
 * Lists discover articles page by page in a ListView: pull-down reloads from page 1 and pull-up
 * fetches the next page. getData requests the page held in pageNumber and either replaces the list
 * (page 1) or appends to it. onLoad then allows pull-up only while a page comes back full. Tapping
 * a row opens FindDetailsActivity with that article.
 */
package com.melbelia.kinshipmachine.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.DiscoverApi;
import com.melbelia.kinshipmachine.dto.ArticleDto;
import com.melbelia.kinshipmachine.ui.find.adapter.FindAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseFragment;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.refreshlayout.RefreshLayout;
import com.library.widget.refreshlayout.RefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.ref_layout)
    RefreshLayout refLayout;
    private FindAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    private List<ArticleDto.ArticleListBean> findlist = new ArrayList<>();


    private DiscoverApi api = Http.http.createApi(DiscoverApi.class);
    /**
     * 1-based page number for the next request; the refresh listeners set it before calling
     * getData.
     */
    private int pageNumber = 1;

    @Override
    protected int getViewId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        adapter = new FindAdapter(context, findlist);
        listView.setAdapter(adapter);
        getData();

    }

    private void getData() {
        // The loading view appears for every request, both the first load and later refreshes or
        // page loads.
        tipLayout.showLoading();
        api.getArticleList(pageNumber)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<ArticleDto>() {
                    @Override
                    public void success(ArticleDto response) {
                        if (CheckUtil.isNull(response)) {
                            tipLayout.showNetError();
                        } else {
                            tipLayout.showContent();
                            // Page 1 replaces the rows and later pages append; a pull-down resets
                            // to 1, so old rows are cleared before the new ones are added.
                            if (pageNumber == 1) {
                                findlist.clear();
                            }
                            findlist.addAll(response.getArticleList());
                            adapter.notifyDataSetChanged();
                            // The empty view shows only when the whole list is empty, not when a
                            // later page adds nothing.
                            if (findlist.size() == 0) {
                                tipLayout.showEmpty();
                            }
                            // Passes the size of this page alone, not of the whole list.
                            onLoad(response.getArticleList().size());
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // Failure restores the content view, takes back the page a pull-up asked
                        // for, so the next pull-up asks for it again, and stops the refresh.
                        tipLayout.showContent();
                        if (pageNumber > 1) {
                            --pageNumber;
                        }
                        if (refLayout != null) {
                            refLayout.setRefreshing(false);
                        }
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Same "Dto" key FindDetailsActivity reads.
                bundle.putSerializable("Dto", findlist.get(i));
                context.startActivity(bundle, FindDetailsActivity.class);
            }
        });
        refLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Starts over from the first page; success clears the old rows.
                pageNumber = 1;
                getData();

            }

            @Override
            public void onPullUpToRefresh() {
                // Moves to the next page first; a failed request steps the number back.
                ++pageNumber;
                getData();
            }
        });

    }

    /**
     * Stops any running refresh, then treats a page of fewer than 10 items as the last one, so
     * only pull-down stays on: 10 results keep BOTH, 7 switch to TOP.
     */
    public void onLoad(int resultSize) {
        if (refLayout != null) {
            if (refLayout.isRefreshing()) {
                refLayout.setRefreshing(false);
            }
            if (resultSize < 10) {
                refLayout.setDirection(RefreshLayoutDirection.TOP);
            } else {
                refLayout.setDirection(RefreshLayoutDirection.BOTH);
            }
        }
    }
}
