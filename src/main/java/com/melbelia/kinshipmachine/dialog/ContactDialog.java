/*
 * Dialog that lists contact entries through ContactAdapter. Tapping a row highlights it through
 * the adapter's selectPos and reports the row index to the registered onNumberSelect listener, and
 * the dialog stays open. setData replaces the list contents in place, so the adapter, built on the
 * same list, sees the new entries.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.ContanctInfoDto;
import com.melbelia.kinshipmachine.ui.mine.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactDialog extends Dialog {
    @BindView(R.id.list_view)
    ListView mListView;

    private List<ContanctInfoDto> mData = new ArrayList<>();
    private ContactAdapter mAdapter;
    private onNumberSelect select;

    public ContactDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_contact);
        ButterKnife.bind(this);
        mAdapter = new ContactAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.selectPos = position;
                mAdapter.notifyDataSetChanged();
                // setListener must be called before any row is tapped; with no listener set, this
                // call throws NullPointerException.
                select.onSelect(position);
            }
        });
    }

    public void setData(List<ContanctInfoDto> data) {
        // Clearing and refilling keeps the list object the adapter holds; a null data argument
        // makes addAll throw.
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public interface onNumberSelect {
        void onSelect(int position);
    }

    public void setListener(onNumberSelect select) {
        this.select = select;
    }
}
