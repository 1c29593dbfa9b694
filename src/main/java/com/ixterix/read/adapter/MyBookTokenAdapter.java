/*
 * Binds BookTokenBean entries to item_booktoken rows for spent or expired coupons: the value with
 * 书券 added, a status label and a used-amount line with the expiry. It shares the row layout with
 * ItemBookTokenAdapter but fills the three fields differently.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.BookTokenBean;

import java.util.ArrayList;
import java.util.List;

//已失效书券：已用完或已过期
public class MyBookTokenAdapter extends BaseAdapter {

    private Context mContext;
    private List<BookTokenBean> mData = new ArrayList<BookTokenBean>();

    /**
     * The given list is held by reference; onDataChange swaps it for a new one and redraws.
     */
    public MyBookTokenAdapter(Context context, List<BookTokenBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BookTokenBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated once per new row; reused rows get their cached TextViews from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_booktoken, null);
            holder.mCouponsValue = (TextView) convertView.findViewById(R.id.item_booktoken_couponsValue);
            holder.mInvalidTime = (TextView) convertView.findViewById(R.id.item_booktoken_invalidTime);
            holder.mItem = (TextView) convertView.findViewById(R.id.item_booktoken_couponsUsed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookTokenBean bean = mData.get(position);
        // For example couponsValue "50" shows as 50书券.
        holder.mCouponsValue.setText(bean.getCouponsValue() + "书券");
        // status "1" used up, "2" expired (backend-api.md 8.1); other values show no label.
        if ("1".equals(bean.getStatus())) {
            holder.mInvalidTime.setText("已用完");
        } else if ("2".equals(bean.getStatus())) {
            holder.mInvalidTime.setText("已过期");
        } else {
            // Cleared explicitly so a reused row does not keep the previous row's label.
            holder.mInvalidTime.setText("");
        }
        // With couponsUsed "20" the line reads 已使用20书券, two spaces, then invalidTime followed by
        // 到期.
        holder.mItem.setText("已使用" + bean.getCouponsUsed() + "书券  " + bean.getInvalidTime() + "到期");
        return convertView;
    }

    class ViewHolder {
        private TextView mCouponsValue;
        private TextView mInvalidTime;
        private TextView mItem;
    }

    /**
     * 设置数据源
     **/
    public void onDataChange(ArrayList<BookTokenBean> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
