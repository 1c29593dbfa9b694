/*
 * Binds a list of BookTokenBean to item_booktoken rows showing the coupon value text, the expiry
 * and the remaining amount. The list reference comes from the constructor and can be swapped
 * through onDataChange, which redraws the list.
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

//可用书券：按到期日分组，点击查看明细
public class ItemBookTokenAdapter extends BaseAdapter {

    private Context mContext;
    private List<BookTokenBean> mData = new ArrayList<BookTokenBean>();

    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public ItemBookTokenAdapter(Context context, List<BookTokenBean> data) {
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
        // A row is inflated and its three TextViews looked up only once; reused rows take them
        // back from the tag.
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
        // couponsValue already reads "共X书券，已使用Y书券".
        holder.mCouponsValue.setText(bean.getCouponsValue());
        holder.mInvalidTime.setText(bean.getInvalidTime() + "到期");
        // For example couponsRest "30" shows as 剩余30书券, while invalidTime just gets 到期 appended.
        holder.mItem.setText("剩余" + bean.getCouponsRest() + "书券");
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
        // Replaces the list reference rather than merging, so the old rows are dropped.
        mData = data;
        notifyDataSetChanged();
    }
}
