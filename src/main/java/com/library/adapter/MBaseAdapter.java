/*
 * Turns a list into rows by recycling views. getView inflates a row only when the list view has
 * none to reuse and lets newView set it up once; holderView then fills the row with the item at
 * position every time.
 */
package com.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.library.activity.BaseActivity;

import java.util.List;

/**
 * List adapter over a list of items and one row layout. A new row goes through newView (to keep
 * its holder), every row through holderView. The context must be a BaseActivity.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    /**
     * Cast from the constructor argument, so a context that is not a BaseActivity throws
     * ClassCastException.
     */
    protected BaseActivity context;
    /**
     * The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
     */
    protected List<T> mList;
    private int layoutId;

    public MBaseAdapter(Context context, List<T> mList, int layoutId) {
        this.context = (BaseActivity) context;
        this.mList = mList;
        this.layoutId = layoutId;
    }

    protected abstract void newView(View convertView, int position);

    protected abstract void holderView(View convertView, T itemObject, int position);

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row of it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; parent still
            // supplies the layout params.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            newView(convertView, position);
        }
        holderView(convertView, getItem(position), position);
        return convertView;
    }
}
