/*
 * Lists vouchers in a ListView: each row shows the amount, the validity range and a label for
 * where the voucher came from. Rows are recycled through a ViewHolder kept in the view tag.
 * onDataChange swaps in a new list and redraws.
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

//代金券
public class BookTokenAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * This empty list is replaced by the constructor's argument, so getCount depends on the caller
     * passing a non-null list.
     */
    private List<BookTokenBean> mData = new ArrayList<BookTokenBean>();

    public BookTokenAdapter(Context context, List<BookTokenBean> data) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the row root's layout_ attributes from the XML
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_booktoken, null);

            holder.mCouponsValue = (TextView) convertView.findViewById(R.id.item_booktoken_couponsValue);//金额
            holder.mInvalidTime = (TextView) convertView.findViewById(R.id.item_booktoken_invalidTime);//来源
            holder.mItem = (TextView) convertView.findViewById(R.id.item_booktoken_couponsUsed);//时间
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //1签到 2绑定手机 3首次充值 4批量购买 5-8新手任务 9补偿 10 充值赠送

        holder.mCouponsValue.setText(mData.get(position).getCouponsValue());
        // The range is built as validTime + "-" + invalidTime; for example, "A" and "B" become
        // "A-B".
        holder.mItem.setText(mData.get(position).getValidTime() + "-" + mData.get(position).getInvalidTime());
        String source = mData.get(position).getSource();
        // Source codes are compared as strings. Codes "5" to "8" all map to the new-user task
        // label, and codes outside 1 to 10, or null, leave the label as it was.
        if ("1".equals(source)) {
            holder.mInvalidTime.setText("签到");
        } else if ("2".equals(source)) {
            holder.mInvalidTime.setText("绑定手机");
        } else if ("3".equals(source)) {
            holder.mInvalidTime.setText("首次充值");
        } else if ("4".equals(source)) {
            holder.mInvalidTime.setText("批量购买");
        } else if ("5".equals(source) || "6".equals(source) || "7".equals(source) || "8".equals(source)) {
            holder.mInvalidTime.setText("新手任务");
        } else if ("9".equals(source)) {
            holder.mInvalidTime.setText("补偿");
        } else if ("10".equals(source)) {
            holder.mInvalidTime.setText("充值赠送");
        }
        return convertView;
    }

    /**
     * mInvalidTime holds the source label and mItem the validity range.
     */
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
