/*
 * Shows one marsor_item row per light, with a sun icon whose variant depends on the item's check
 * flag.
 */
package com.melbelia.kinshipmachine.widget.Adapter;

import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.LigthtDto;

import java.util.List;

public class MyAdapter extends MBaseRecyclerAdapter<LigthtDto> {

    /**
     * A single field on the adapter, not one per holder: bindView re-points it at the row being
     * bound, so it only refers to the current row between bindView and bindDataToItemView.
     */
    @BindView(R.id.img)
    ImageView img;

    public MyAdapter(List<LigthtDto> list) {
        super(list);
    }

    @Override
    public void bindDataToItemView(LigthtDto light, int position) throws Exception {
        // A checked light shows d6_ic_sun3 and an unchecked one shows d6_ic_sun2.
        if (light.getCheck()){
            img.setImageResource(R.mipmap.d6_ic_sun3);
        }else {
            img.setImageResource(R.mipmap.d6_ic_sun2);
        }




    }

    @Override
    public void bindView(MBaseRecyclerAdapter.BaseViewHolder viewHolder) throws Exception {
        ButterKnife.bind(this, viewHolder.getView());
    }

    @Override
    protected int getContentView(int viewType) {
        return R.layout.marsor_item;
    }
}
