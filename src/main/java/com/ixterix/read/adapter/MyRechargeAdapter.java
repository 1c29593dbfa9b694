/*
 * Binds MyRechargeBean records to item_recharge_record rows: the amount with 元 added, a status
 * label, the payment channel and the update time as given. The list comes in through the
 * constructor by reference and is replaced whole by onDataChange.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.bean.MyRechargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recharge records: amount, order status, payment channel and time (already formatted).
 */
public class MyRechargeAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyRechargeBean> mData = new ArrayList<>();

    public MyRechargeAdapter(Context context, List<MyRechargeBean> datas) {
        mContext = context;
        mData = datas;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MyRechargeBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each row is inflated once and its four TextViews cached in the tag; reused rows skip the
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_record, null);
            holder.mMoney = (TextView) convertView.findViewById(R.id.recharge_item_money);//充值金额
            holder.mStatus = (TextView) convertView.findViewById(R.id.recharge_item_status);//订单状态
            holder.mSource = (TextView) convertView.findViewById(R.id.recharge_item_source);//支付方式
            holder.mTime = (TextView) convertView.findViewById(R.id.recharge_item_time);//时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyRechargeBean bean = mData.get(position);
        // For example money "30" shows as 30元.
        holder.mMoney.setText(bean.getMoney() + "元");
        // status "0" unpaid, "1" paid, "2" failed.
        if ("1".equals(bean.getStatus())) {
            holder.mStatus.setText("充值成功");
        } else if ("2".equals(bean.getStatus())) {
            holder.mStatus.setText("充值失败");
        } else {
            // Reached for "0" and for any other value, null included, so unknown states read as
            // unpaid.
            holder.mStatus.setText("未支付");
        }
        // paySource "0" WeChat, "1" Alipay.
        holder.mSource.setText("1".equals(bean.getPaySource()) ? "支付宝" : "微信");
        // Any paySource other than "1", null included, has just been shown as 微信; updatedAt is
        // shown unchanged, with no formatting here.
        holder.mTime.setText(bean.getUpdatedAt());
        return convertView;
    }

    /**
     * 数据刷新
     */
    public void onDataChange(ArrayList<MyRechargeBean> mData) {
        // The parameter shadows the field, hence this.mData; the old list is dropped, not merged.
        this.mData = mData;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView mMoney, mStatus, mSource, mTime;
    }
}
