/*
 * Binds XianmianBean books to item_xianmian rows with the name, the author and a cover loaded by
 * Glide. The constructor takes the list before the context, the reverse of the other BaseAdapter
 * lists here.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixterix.read.R;
import com.ixterix.read.bean.XianmianBean;

import java.util.ArrayList;
import java.util.List;

//限免：封面、书名、作者
public class XianmianAdapter extends BaseAdapter {

    private Context mContext;
    private List<XianmianBean> mData = new ArrayList<XianmianBean>();

    /**
     * The list is kept by reference, so changes made by the caller show up after a redraw.
     */
    public XianmianAdapter(List<XianmianBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public XianmianBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its three views cached in the tag; reused rows read them back
        // from it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xianmian, null);
            holder.xianmian_img = (ImageView) convertView.findViewById(R.id.xianmian_img);
            holder.xianmian_name = (TextView) convertView.findViewById(R.id.xianmian_name);
            holder.xianmian_author = (TextView) convertView.findViewById(R.id.xianmian_author);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XianmianBean bean = mData.get(position);
        holder.xianmian_name.setText(bean.getBookname());
        holder.xianmian_author.setText(bean.getBookauthor());
        // Glide loads into the row's ImageView on every bind, so a reused row shows the new cover
        // instead of the old one.
        Glide.with(mContext).load(bean.getBookpic()).into(holder.xianmian_img);
        return convertView;
    }

    class ViewHolder {
        private ImageView xianmian_img;
        private TextView xianmian_name, xianmian_author;
    }

    /**
     * 设置数据源
     */
    public void onDataChange(ArrayList<XianmianBean> data) {
        // Swaps in the new list whole and redraws.
        mData = data;
        notifyDataSetChanged();
    }
}
