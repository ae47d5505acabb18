/*
 * Lists country codes grouped by letter: holderView fills each row and shows the letter header
 * only on the first row of its group, and getPositionForSection finds that first row by a linear
 * scan, so each bound row costs a pass over the list up to its group.
 */
package com.melbelia.kinshipmachine.ui.auth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.CountryDto;
import com.library.adapter.MBaseAdapter;

import java.util.List;

/**
 * 类名称：CitySelectAdapter
 * 类描述：国家/地区区号列表，按首字母分组，每组第一行显示字母
 */
public class CitySelectAdapter extends MBaseAdapter<CountryDto> {
    public CitySelectAdapter(Context context, List<CountryDto> mList) {
        super(context, mList, R.layout.item_city_select);
    }

    @Override
    protected void newView(View convertView, int position) {
        // holderView casts the tag stored here, so a view must pass through newView before it is
        // bound.
        convertView.setTag(new CityViewHolder(convertView));
    }

    @Override
    protected void holderView(View convertView, CountryDto itemObject, int position) {
        CityViewHolder holder = (CityViewHolder) convertView.getTag();
        // Example: rows with letters a, A and b map to A, A and B; row 0 and row 2 show headers,
        // row 1 hides its letter.
        char section = getSection(itemObject);
        // Only the first row of a letter group shows the letter.
        if (getPositionForSection(section) == position) {
            holder.mTvLetter.setVisibility(View.VISIBLE);
            holder.mTvLetter.setText(String.valueOf(section));
        } else {
            holder.mTvLetter.setVisibility(View.GONE);
        }
        holder.mTvName.setText(itemObject.getName());
        holder.mTvCode.setText(itemObject.getCode());
    }

    /**
     * Returns the first row whose letter is section, or -1 when no row has it. The list is
     * expected sorted by letter, as the side bar jumps to this row.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            if (getSection(mList.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty or null letter groups the row under #; otherwise only the first character counts,
     * upper-cased.
     */
    private char getSection(CountryDto dto) {
        String letter = dto.getLetter();
        return letter == null || letter.isEmpty() ? '#' : Character.toUpperCase(letter.charAt(0));
    }

    class CityViewHolder {
        @BindView(R.id.tv_letter)
        TextView mTvLetter;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_code)
        TextView mTvCode;

        public CityViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
