package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.GridViewInfo;

import java.util.ArrayList;
import java.util.List;

//阅读偏好：女生分类
public class WGridviewAdapter extends BaseAdapter {

    private List<GridViewInfo> mData = new ArrayList<GridViewInfo>();
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The constructor argument replaces the empty default list, so passing null makes getCount
     * throw.
     */
    public WGridviewAdapter(Context mContext, List<GridViewInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gebder_gridview, null);
            holder.grid_view_ll = (LinearLayout) convertView.findViewById(R.id.grid_view_ll);
            holder.grid_view_tv = (TextView) convertView.findViewById(R.id.grid_view_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.grid_view_tv.setText(mData.get(position).getName());
        // The background is a selector drawable, so setSelected below switches its look. It is set
        // again on every call because the same drawable is used for every cell.
        holder.grid_view_ll.setBackgroundResource(R.drawable.icon_selected);
        // Sets the selected state from the data each time, so a recycled cell never keeps another
        // cell's selection.
        holder.grid_view_ll.setSelected(mData.get(position).isChecked());
        return convertView;
    }

    class ViewHolder {
        private LinearLayout grid_view_ll;
        private TextView grid_view_tv;
    }

    /**
     * 设置数据源
     *
     * @param data 数据
     */
    public void onDataChange(ArrayList<GridViewInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
