/*
 * Finds another user by mobile number and sends that user a friend application. The search button
 * checks the typed text in this order: it must not be empty, it must be a valid mobile number, and
 * it must not equal the phone stored in Hawk under "phone". searchFriend sends the number and the
 * launch "type" to MachineApi and puts the single result into the list, which it shares with
 * SearchFriendAdapter. A destUid of -1 means no match and shows the empty tip. The adapter's
 * listener sends the application with the user's remark and, on success, posts UPDATEFRIENDLIST.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.melbelia.kinshipmachine.ui.home.adapter.SearchFriendAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.NListView;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友搜索
 */
public class SearchFriendActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.list_view)
    NListView mListView;

    /**
     * Read from the "type" key of the launch bundle and sent with every search.
     */
    private int type;
    private String mPhoneNumber;
    private SearchFriendAdapter mAdapter;
    /**
     * Shared with the adapter; it holds at most one entry, since each successful search clears it
     * before adding the new result.
     */
    private List<SearchDto> mData = new ArrayList<>();
    private int pageSize = 20;

    private Bundle mBundle;

    @Override
    protected int getViewId() {
        return R.layout.activity_search_friend;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.add_friend));
        mAdapter = new SearchFriendAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        // The divider height is in pixels, as ListView uses.
        mListView.setDividerHeight(25);
    }

    @Override
    protected void initListener() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the list, but the last result stays in mData until the
                // next search replaces it.
                String content = mEtSearch.getText().toString();
                if (CheckUtil.isNull(content)){
                    mListView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The adapter passes back the clicked result and the remark text; the request uses that
        // result's destUid and type.
        mAdapter.setOnViewDetailListener((itemObject,remark) -> {
            Http.http.createApi(MachineApi.class)
                    .apply(itemObject.getDestUid(), remark,itemObject.getType())
                    .compose(context.applySchedulers())
                    .subscribe(new RequestCallBack<EmptyDto>() {
                        @Override
                        public void success(EmptyDto result) {
                            dismissLoadingDialog();
                            // On success a toast confirms the request, and the posted event lets
                            // friend-list screens refresh; the search result stays on screen.
                            showMessage(getString(R.string.add_succeed));
                            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                        }

                        @Override
                        public void fail(int errCode, String errStr) {
                            dismissLoadingDialog();
                            OfflineUtil.dealOffline(context,errStr,errCode);
                        }
                    });
        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        type = bundle.getInt("type");
    }
    @OnClick({R.id.tv_back, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_search:
                // Any failed check shows its message and returns, so no request is sent.
                mPhoneNumber = mEtSearch.getText().toString();
                if (CheckUtil.isNull(mPhoneNumber)) {
                    showMessage(context.getResources().getString(R.string.search_content_can_not_to_be_null));
                    return;
                } else if (!CheckUtil.isMobileCorrect(mPhoneNumber)) {
                    showMessage(getString(R.string.input_correctly_number));
                  return;
                } else if (mPhoneNumber.equals(Hawk.get("phone").toString())) {
                    showMessage(getString(R.string.search_number_is_local));
                    return;
                }
                searchFriend(mPhoneNumber);
                break;
            default:
        }
    }

    private void searchFriend(String mobile) {
        showLoadingDialog();
        Http.http.createApi(MachineApi.class).searchFriend(mobile,type)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<SearchDto>() {
                    @Override
                    public void success(SearchDto result) {
                        // A null result changes nothing: the list and the tip keep their previous
                        // state.
                        dismissLoadingDialog();
                        if (result!=null) {
                            mData.clear();
                            mData.add(result);
                            mAdapter.notifyDataSetChanged();
                            // -1 is the marker for no such user: the entry is still stored, but
                            // the list is hidden and the empty tip is shown instead.
                            if (result.getDestUid()==-1){
                                tipLayout.showEmpty();
                                mListView.setVisibility(View.INVISIBLE);
                            }else {
                                tipLayout.showContent();
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // A failed search hides the list and shows the empty tip, then passes the
                        // error to OfflineUtil.
                        tipLayout.showEmpty();
                        mListView.setVisibility(View.INVISIBLE);
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }
}
