/*
 * Lists chapter download options, each with a title and a discount label, and marks one row as
 * selected. setSeclection records the chosen position in clickTemp and redraws. getView then sets
 * the selected state of every row's title from that field, so at most one row appears selected.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.DownloadSectionBean;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

    private Context mContext;
    private List<DownloadSectionBean> mData;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, because positions start at 0. Nothing is selected until
     * setSeclection is called.
     */
    private int clickTemp = -1;

    public SectionAdapter(Context context, List<DownloadSectionBean> datas) {
        mContext = context;
        mData = datas;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A full redraw is needed so the previously selected row is rebound and loses its selected
     * state.
     */
    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DownloadSectionBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chapter_lists,null);
            holder.download_tv = (TextView) convertView.findViewById(R.id.download_tv);
            holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bound through getItem, so an out-of-range position throws just as the list would.
        DownloadSectionBean item = getItem(position);
        // 绑定数据
        holder.tv_discount.setText(item.getDiscount());
        holder.download_tv.setText(item.getTitle());
        //判断是否被选中
        if (clickTemp == position) {
            holder.download_tv.setSelected(true);
        } else {
            holder.download_tv.setSelected(false);
        }
        return convertView;
    }



    /**
     * 数据刷新
     */
    public void onDataChange(ArrayList<DownloadSectionBean> mData) {
        // Selection is kept by position, not by item, so clickTemp still points at the same index
        // after the list is replaced.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder{

        private TextView download_tv,tv_discount;
    }

}
