/*
 * Fills a sign-in grid, where each cell shows a day plus a second label (buqian_tv) whose look
 * depends on the record's status string. Cells are recycled through a ViewHolder kept in the view
 * tag, and getView restyles both labels for statuses "1" to "4". onDataChange swaps the list
 * reference and redraws.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.SigninBean;

import java.util.ArrayList;
import java.util.List;

public class SigninAdapter extends BaseAdapter {

    private Context mContext;
    private List<SigninBean> mData = new ArrayList<>();
    private LayoutInflater inflater;
    public SigninAdapter(Context context, List<SigninBean> datas) {
        mContext = context;
        mData = datas;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SigninBean getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_signin_text,null);
            holder.grid_view_tv = (TextView) convertView.findViewById(R.id.signin_item_tv);
            holder.buqian_tv = (TextView) convertView.findViewById(R.id.buqian_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SigninBean item = getItem(position);
        holder.grid_view_tv.setText(item.getDay());

        // Statuses "1" and "4" produce the same look: red_thumb behind the day, white text, and
        // redio_white behind the second label. "2" removes both backgrounds, with dark day text
        // and red second-label text. "3" shows grey day text and keeps the white-on-redio_white
        // second label. Any other status, null included, changes nothing, so a recycled cell keeps
        // the style of the cell it showed before.
        String status = item.getStatus();
        if ("1".equals(status)){
            holder.grid_view_tv.setBackgroundResource(R.drawable.red_thumb);
            holder.grid_view_tv.setTextColor(Color.parseColor("#ffffff"));
            holder.buqian_tv.setBackgroundResource(R.drawable.redio_white);
            holder.buqian_tv.setTextColor(Color.parseColor("#ffffff"));
        }else if ("2".equals(status)){
            // Resource id 0 clears the background instead of loading a drawable.
            holder.grid_view_tv.setBackgroundResource(0);
            holder.grid_view_tv.setTextColor(Color.parseColor("#222222"));
            holder.buqian_tv.setBackgroundResource(0);
            holder.buqian_tv.setTextColor(Color.parseColor("#ED424B"));
        }else if ("3".equals(status)){
            holder.grid_view_tv.setBackgroundResource(0);
            holder.grid_view_tv.setTextColor(Color.parseColor("#999999"));
            holder.buqian_tv.setBackgroundResource(R.drawable.redio_white);
            holder.buqian_tv.setTextColor(Color.parseColor("#ffffff"));

        }else if ("4".equals(status)){
            holder.grid_view_tv.setBackgroundResource(R.drawable.red_thumb);
            holder.grid_view_tv.setTextColor(Color.parseColor("#ffffff"));
            holder.buqian_tv.setBackgroundResource(R.drawable.redio_white);
            holder.buqian_tv.setTextColor(Color.parseColor("#ffffff"));
        }


        return convertView;
    }



    /**
     * 数据刷新
     */
    public void onDataChange(List<SigninBean> mData) {
        // The caller's list becomes the backing list directly, and the redraw rebinds every
        // visible cell.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder{

        private TextView grid_view_tv,buqian_tv;
    }




}
