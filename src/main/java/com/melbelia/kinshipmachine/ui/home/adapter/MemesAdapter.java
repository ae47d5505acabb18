/*
 * Lists meme pictures in a recycler adapter, where each item is a drawable resource id, and
 * reports taps by list position to an onMemeSelect listener. ivGif is a single slot on the adapter
 * that bindView points at an item's view. bindDataToItemView then sets the image on whatever view
 * that slot holds.
 */
package com.melbelia.kinshipmachine.ui.home.adapter;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.widget.Adapter.MBaseRecyclerAdapter;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MemesAdapter extends MBaseRecyclerAdapter<Integer> {
    private onMemeSelect memeSelect;

    public MemesAdapter(List<Integer> list) {
        super(list);

    }

    @Override
    public void bindDataToItemView(Integer info, final int position) throws Exception {
        ivGif.setImageResource(info);
        // The listener is attached on every bind, if a selector is already set, so a reused view
        // reports the position it now shows.
        if (memeSelect != null) {
            ivGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    memeSelect.onSelect(position);
                }
            });
        }
    }

    /**
     * Only views bound after this call get the click listener. Views already on screen gain it on
     * their next bind.
     */
    public void setOnSelectedListener(onMemeSelect selectedListener) {
        this.memeSelect = selectedListener;
    }

    @BindView(R.id.iv_gif)
    GifImageView ivGif;

    @Override
    public void bindView(BaseViewHolder baseViewHolder) throws Exception {
        // Each call overwrites ivGif with this holder's iv_gif view.
        ButterKnife.bind(this, baseViewHolder.getView());
    }

    @Override
    protected int getContentView(int i) {
        // Every item uses item_memes, and the argument is not consulted.
        return R.layout.item_memes;
    }

    public interface onMemeSelect {
        void onSelect(int position);
    }
}
