/*
 * Adapter for the SOS contact list. Each row shows a 1-based rank, an editable phone number and a
 * contact icon that notifies an optional listener. Pressing the keyboard's Done action opens one
 * shared SOSDialogFragment. On confirm, a blank number dismisses the dialog with a prompt;
 * otherwise addInfo sends the number, plus sosId when it is non-zero. A successful save dismisses
 * the dialog, posts UPDATESOSLIST so the list can reload, and shows a saved message. A failure is
 * only passed to OfflineUtil.
 */
package com.melbelia.kinshipmachine.ui.mine.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dialog.SOSDialogFragment;
import com.melbelia.kinshipmachine.dto.SOSListDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.BaseApplication;
import com.library.activity.EventCenter;
import com.library.adapter.MBaseAdapter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 类名称：SOSSettingAdapter
 * 类描述：SOS联系人设置Adapter
 */
public class SOSSettingAdapter extends MBaseAdapter<SOSListDto.SosContactListBean> {
    /**
     * Optional; icon taps are ignored while this is null.
     */
    public OnOpenContactListener mOnOpenContactListener;
    private MachineApi api;
    /**
     * One dialog for all rows. Each Done press resets its arguments and select listener, so a
     * confirm saves the row whose Done was pressed last.
     */
    private SOSDialogFragment fragment;

    public SOSSettingAdapter(Context context, List<SOSListDto.SosContactListBean> mList) {
        super(context, mList, R.layout.item_sos_setting);
        api = Http.http.createApi(MachineApi.class);
        fragment = new SOSDialogFragment();
    }

    @Override
    protected void newView(View convertView, int position) {
        convertView.setTag(new SOSSettingViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, SOSListDto.SosContactListBean item, int position) {
        final SOSSettingViewHolder holder = (SOSSettingViewHolder) convertView.getTag();
        // Positions start at 0, so the first row shows "1".
        holder.mTvRank.setText(String.valueOf(position + 1));
        holder.edNum.setText(item.getPhone());
        holder.mIvContact.setOnClickListener(v -> {
            if (mOnOpenContactListener != null) {
                mOnOpenContactListener.onOpenContact();
            }
        });
        // A new Bundle per bind, captured by the Done handler for this row.
        Bundle bundle = new Bundle();
        holder.edNum.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action opens the dialog and is consumed. Other editor actions return
            // false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                bundle.putString("title", context.getString(R.string.save_sos));
                fragment.setArguments(bundle);
                fragment.show(context.getFragmentManager(), "");
                // The listener is attached after show and replaces the one set by any other row.
                fragment.setOnSelecteListener(new SOSDialogFragment.onTelSelect() {
                    @Override
                    public void onSelect() {
                        // The number is read when the user confirms, not when Done was pressed, so
                        // edits made in between are saved.
                        String tel = holder.edNum.getText().toString();
                        if (CheckUtil.isNull(tel)) {
                            fragment.dismiss();
                            BaseActivity.showMessage(BaseApplication.getContext().getString(R.string.input_phone_number));
                        } else {
                            // The row's own sosId goes with the number, so the request is tied to
                            // this contact row.
                            addInfo(tel, fragment, item.getSosId());
                        }
                    }
                });
                return true;
            }
            return false;
        });
    }

    /**
     * With sosId 0 the map holds only "phone"; with sosId 5 it holds phone and sosId = 5.
     */
    private void addInfo(String phone, SOSDialogFragment fragment, long sosId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        if (sosId != 0) {
            paramsMap.put("sosId", sosId);
        }
        // context is used as the hosting activity here, both for applySchedulers and earlier for
        // getFragmentManager.
        api.editSOSInfo(paramsMap)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // The dialog closes only on success.
                        fragment.dismiss();
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESOSLIST));
                        BaseActivity.showMessage(BaseApplication.getContext().getString(R.string.save_succeed));
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // On failure the dialog stays open with the entered number, and only
                        // OfflineUtil handles the error.
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }

    public void setOnOpenContactListener(OnOpenContactListener mOnOpenContactListener) {
        this.mOnOpenContactListener = mOnOpenContactListener;
    }

    public interface OnOpenContactListener {
        void onOpenContact();
    }

    class SOSSettingViewHolder {

        @BindView(R.id.tv_rank)
        TextView mTvRank;
        @BindView(R.id.iv_contact)
        ImageView mIvContact;
        @BindView(R.id.ed_num)
        EditText edNum;

        public SOSSettingViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
