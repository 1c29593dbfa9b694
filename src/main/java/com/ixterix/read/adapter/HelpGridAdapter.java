/*
 * Reuses GridViewAdapter's cells and adds single selection: the last position passed to
 * setSeclection is the only cell marked selected.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixterix.read.R;
import com.ixterix.read.bean.GridViewInfo;

import java.util.List;

//帮助反馈：问题类型，GridViewAdapter 的格子，选中的是最后点击的一格
public class HelpGridAdapter extends GridViewAdapter {
    /**
     * -1 matches no position, so nothing is selected until setSeclection is called.
     */
    private int clickTemp = -1;

    public HelpGridAdapter(Context mContext, List<GridViewInfo> mData) {
        super(mContext, mData);
    }

    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every bind, so a recycled view never keeps an old cell's selected state; after
        // setSeclection(2) only position 2 is selected.
        view.findViewById(R.id.grid_view_ll).setSelected(clickTemp == position);
        return view;
    }
}
