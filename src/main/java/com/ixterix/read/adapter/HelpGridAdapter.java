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

//帮助反馈：问题类型
public class HelpGridAdapter extends BaseAdapter {

    private List<GridViewInfo> mData = new ArrayList<GridViewInfo>();
    private Context mContext;
    /**
     * -1 matches no position, so nothing is selected until setSeclection is called.
     */
    private int clickTemp = -1;

    public HelpGridAdapter(Context mContext, List<GridViewInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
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
        holder.grid_view_ll.setBackgroundResource(R.drawable.icon_selected);
        //判断是否被选中
        holder.grid_view_ll.setSelected(clickTemp == position);
        return convertView;
    }

    class ViewHolder {
        private LinearLayout grid_view_ll;
        private TextView grid_view_tv;
    }

    /**
     * 设置数据源
     */
    public void onDataChange(ArrayList<GridViewInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
