/*
 * Fills a grid of search words, each with a numbered rank badge. The badge shows position plus
 * one. The first three cells each get their own background colour and the rest share one. Cells
 * are recycled through a ViewHolder in the view tag, and onDataChange swaps the backing list and
 * redraws.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SearchBean> mData = new ArrayList<>();
    private LayoutInflater inflater;
    public SearchGridViewAdapter(Context context, List<SearchBean> datas) {
        mContext = context;
        mData = datas;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchBean getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search,null);
            holder.grid_view_tv = (TextView) convertView.findViewById(R.id.text_search_item);
            holder.grid_number = (TextView) convertView.findViewById(R.id.number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.grid_view_tv.setText(mData.get(position).getWord());
        // Logs every bind, so scrolling a large grid writes one debug line per cell.
        Log.d("TAG","positon==>"+position);

        // Every branch sets the text, the text colour and the background, so a recycled badge
        // never keeps the colour of the rank it showed before.
        if (position == 0){
            holder.grid_number.setText("1");
            holder.grid_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.grid_number.setBackgroundResource(R.color.hongse);
        }else if  (1== position){
            holder.grid_number.setText("2");
            holder.grid_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.grid_number.setBackgroundResource(R.color.huangse);
        }else if (2 == position){
            holder.grid_number.setText("3");
            holder.grid_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.grid_number.setBackgroundResource(R.color.qianhuang);
        }else {
            // position+1 is evaluated before the string concatenation, so position 4 shows "5",
            // not "41".
            holder.grid_number.setText(position+1+"");
            holder.grid_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.grid_number.setBackgroundResource(R.color.huise);
        }
        return convertView;
    }



    /**
     * 数据刷新
     */
    public void onDataChange(ArrayList<SearchBean> mData) {
        // The grid keeps the caller's list itself, not a copy.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder{

        private TextView grid_view_tv,grid_number;
    }




}
