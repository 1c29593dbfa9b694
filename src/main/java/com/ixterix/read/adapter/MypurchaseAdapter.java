/*
 * Fills an AdapterView with one row per purchase record, showing book name, chapter title,
 * purchase time, amount paid and purchase mode. getView inflates purchase_item only when no
 * recycled row is offered, and keeps the looked-up TextViews in a ViewHolder stored as the row's
 * tag. The adapter holds the caller's list by reference, and onDataChange swaps that reference and
 * triggers a redraw.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.PurchaseRecordBean;

import java.util.ArrayList;
import java.util.List;

public class MypurchaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so a null argument makes
     * getCount throw on first layout.
     */
    private List<PurchaseRecordBean> mData = new ArrayList<>();
    private LayoutInflater inflater;
    public MypurchaseAdapter(Context context, List<PurchaseRecordBean> datas) {
        mContext = context;
        mData = datas;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PurchaseRecordBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is replaced and are not
        // stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout_* attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.purchase_item,null);
            holder.mBookname = (TextView) convertView.findViewById(R.id.purchase_item_bookname);//书名
            holder.mBooksection = (TextView) convertView.findViewById(R.id.purchase_item_section);//章节名
            holder.mBuyTime = (TextView) convertView.findViewById(R.id.purchase_item_time);//购买时间
            holder.mBookmoney = (TextView) convertView.findViewById(R.id.purchase_item_bookmoney);//购买金额
            holder.mBooktype = (TextView) convertView.findViewById(R.id.purchase_item_type);//购买方式

            // The tag carries the holder, so a recycled row can skip findViewById in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mBookname.setText(mData.get(position).getBookName());
        holder.mBooksection.setText(mData.get(position).getTitle());
        holder.mBuyTime.setText(mData.get(position).getCreatedAt());

        // The amounts are compared as strings. With coin "0" and coupons "5" the row shows "5书券";
        // with coin "10" and coupons "0" it shows "10书币"; with both non-zero it shows "10书币+5书券".
        // A value such as "0.0" or null counts as non-zero.
        if ("0".equals(mData.get(position).getCoin())){
            holder.mBookmoney.setText(mData.get(position).getCoupons()+"书券");

        }else {

            if ("0".equals(mData.get(position).getCoupons())){
                holder.mBookmoney.setText(mData.get(position).getCoin()+"书币");
            }else {
                holder.mBookmoney.setText(mData.get(position).getCoin()+"书币"+"+"+mData.get(position).getCoupons()+"书券");
            }
        }

        // Only the exact string "0" counts as manual; any other value, null included, shows the
        // automatic label.
        if ("0".equals(mData.get(position).getIsAuto())){
            holder.mBooktype.setText("手动购买");
        }else {
            holder.mBooktype.setText("自动购买");
        }

        return convertView;
    }



    /**
     * 数据刷新
     */
    public void onDataChange(ArrayList<PurchaseRecordBean> mData) {
        // The caller's list is stored by reference, not copied, so later edits to it appear on the
        // next redraw.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder{

        private TextView mBookname,mBooksection,mBuyTime,mBookmoney,mBooktype;
    }




}
