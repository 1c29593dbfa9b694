/*
 * Shows BeanOther items in a RecyclerView as tiles with an image and a name. The items live in
 * otherList, which grows through addData and empties through clearData; each call is followed by a
 * full refresh. Tile clicks go to the registered listener along with the clicked view.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixterix.read.R;
import com.ixterix.read.bean.BeanOther;
import com.ixterix.read.bean.BeanProduct;

import java.util.ArrayList;
import java.util.List;

public class CainiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so the list shows no tiles until addData is called.
     */
    private List<BeanOther> otherList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_other;
        public TextView tv_name;

        public OtherViewHolder(View view) {
            super(view);
            image_other = (ImageView) view.findViewById(R.id.image_other);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public CainiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every tile, so viewType is ignored. attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherViewHolder) {
            ((OtherViewHolder) holder).tv_name.setText(otherList.get(position).getName());
            // Glide loads the image asynchronously into the reused ImageView, replacing any
            // pending load on that view.
            Glide.with(context).load(otherList.get(position).getImage()).into(((OtherViewHolder) holder).image_other);

            // The listener is replaced on every bind, so a recycled tile never keeps an earlier
            // item's handler. A click with no listener set does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return otherList.size();
    }

    /**
     * 添加数据
     */
    public void addData(List<BeanOther> list) {
        // Appends instead of replacing, so repeated calls with the same list show those items
        // twice.
        otherList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        otherList.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置单个点击的监听接口
     */

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick gets only the clicked tile view, without its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view, int position, BeanProduct.BeanData product);
    }
}
