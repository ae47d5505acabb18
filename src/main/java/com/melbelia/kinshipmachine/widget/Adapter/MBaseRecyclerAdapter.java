/*
 * Base RecyclerView adapter that keeps a list of items, inflates the layout the subclass picks for
 * each view type, and on each bind hands the holder to bindView and then the item to
 * bindDataToItemView. Exceptions from either bind step are printed and swallowed. An optional
 * click listener reports the row's layout position.
 */
package com.melbelia.kinshipmachine.widget.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 *  基础RecyclerViewAdapter
 * @param <T>
 */
public abstract class MBaseRecyclerAdapter<T> extends RecyclerView.Adapter<MBaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Checked when a row is bound: rows bound while this is null get no click handler until they
     * are rebound, while rows that have one call whatever listener this field holds at click time.
     */
    private OnClickListener onItemClickListener = null;

    public interface OnClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The constructor keeps the caller's list object itself, so notifyChange empties and refills
     * that same list in place.
     */
    List<T> mData;

    public MBaseRecyclerAdapter(List<T> list) {
        mData = list;
    }

    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view to the parent
        // itself; the parent still supplies the context and layout params.
        View itemView = inflateItemView(parent, getContentView(viewType));
        return new BaseViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        viewHolder.itemView.setLayoutParams(params);

        final T item = getItem(position);
        // bindView runs first so the subclass can point its view fields at this holder;
        // bindDataToItemView gets no holder and writes through those fields. If either throws, the
        // row is left as far as binding got, and the click handler below is still set.
        try {
            bindView(viewHolder);
            bindDataToItemView(item, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //点击事件
        if (onItemClickListener != null) {

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the position reflects moves made since the row was
                    // bound.
                    int pos = viewHolder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a change an id follows the slot, not the item.
        return position;
    }


    public void notifyChange(List<T> item) {
        mData.clear();
        mData.addAll(item);
        // Every row is rebound.
        notifyDataSetChanged();
    }

    protected T getItem(int position) {
        return mData.get(position);
    }


    protected View inflateItemView(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public abstract void bindDataToItemView(T item, int position) throws Exception;

    protected abstract int getContentView(int viewType);
    //输入view
    public abstract void bindView(BaseViewHolder viewHolder) throws Exception;

    /*
        基础ViewHolder
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same view as itemView, exposed through getView for subclasses to bind into.
         */
        View mView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
        }


        /*
            获取布局文件。
         */
        public View getView() {
            return mView;
        }


    }
}
