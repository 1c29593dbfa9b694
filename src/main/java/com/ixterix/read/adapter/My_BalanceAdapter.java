/*
 * Binds GridViewInfo packages to item_balance_grid cells, each showing a price in 元 and an amount
 * in 书币, and marks one cell as selected. The selection is a position held in the adapter, not the
 * checked flag on the bean.
 */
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

//我的余额：充值金额
public class My_BalanceAdapter extends BaseAdapter {

    private List<GridViewInfo> mData = new ArrayList<GridViewInfo>();
    private Context mContext;
    /**
     * -1 matches no position, so nothing is selected until setSeclection is called.
     */
    private int clickTemp = -1;

    /**
     * The list is held by reference; onDataChange later replaces it whole.
     */
    public My_BalanceAdapter(Context mContext, List<GridViewInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Redraws all cells so the old selection is cleared and the new one set; a position outside
     * the list selects nothing.
     */
    public void setSeclection(int position) {
        clickTemp = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the GridViewInfo typed as Object, so callers must cast it.
     */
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
        // Each cell is inflated once and its views cached in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_balance_grid, null);
            holder.balance_ll = (LinearLayout) convertView.findViewById(R.id.balance_ll);
            holder.balance_money_tv = (TextView) convertView.findViewById(R.id.balance_money_tv);
            holder.balance_coin_tv = (TextView) convertView.findViewById(R.id.balance_coin_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example money "6" and buy "600" show as 6元 and 600书币.
        holder.balance_money_tv.setText(mData.get(position).getMoney() + "元");
        holder.balance_coin_tv.setText(mData.get(position).getBuy() + "书币");
        //判断是否被选中
        holder.balance_ll.setSelected(clickTemp == position);
        return convertView;
    }

    class ViewHolder {
        private LinearLayout balance_ll;
        private TextView balance_money_tv, balance_coin_tv;
    }

    /**
     * 设置数据源
     */
    public void onDataChange(ArrayList<GridViewInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
