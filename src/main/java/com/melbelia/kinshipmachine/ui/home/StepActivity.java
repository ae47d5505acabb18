/*
 * Shows a step-count ranking. On start it binds a StepAdapter over the shared mData list and
 * fetches the ranking once through PersonCenterApi. On success the rank entries are appended to
 * mData and the adapter is told to redraw, while the header shows the user's own steps and place.
 * On failure the error goes to OfflineUtil, and a loading dialog covers the request on both paths.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dto.StepListDto;
import com.melbelia.kinshipmachine.ui.home.adapter.StepAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.NListView;

import java.util.ArrayList;
import java.util.List;

public class StepActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.list_view)
    NListView mListView;
    @BindView(R.id.tv_rank)
    TextView mTvRank;
    @BindView(R.id.tv_step_number)
    TextView mTvStepNumber;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    private StepAdapter mAdapter;
    /**
     * Owned by the activity and shared by reference with mAdapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<StepListDto.RankListBean> mData = new ArrayList<>();
    private PersonCenterApi api = Http.http.createApi(PersonCenterApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_step;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter must exist before getList runs, because the success callback calls
        // notifyDataSetChanged on it.
        mAdapter = new StepAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        getList();
    }

    private void getList() {
        showLoadingDialog();
        api.getStepList().compose(applySchedulers())
                .subscribe(new RequestCallBack<StepListDto>() {
                    @Override
                    public void success(StepListDto response) {
                        dismissLoadingDialog();
                        // The dialog is dismissed before this check, so a null response still
                        // clears it; with nothing to show, the list and header keep their current
                        // content.
                        if (CheckUtil.isNull(response)){
                            return;
                        }
                        // Entries are appended, not replaced, so a second call to getList would
                        // add the ranking again after the first.
                        mData.addAll(response.getRankList());
                        mAdapter.notifyDataSetChanged();
                        mTvStepNumber.setText(response.getMyRank().getSteps()+getString(R.string.step));
                        // A row number of 0 is treated as not ranked. Otherwise, for rownum 5, the
                        // text is the No string, then 5, then the rank string.
                        if (response.getMyRank().getRownum()==0){
                            mTvRank.setText(R.string.not_on_list);
                        }else {
                            mTvRank.setText(getString(R.string.No)+response.getMyRank().getRownum()+getString(R.string.rank));
                        }


                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    @Override
    protected void initListener() {

    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        onBackPressed();
    }
}
