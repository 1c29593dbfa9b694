/*
 * Shows BeanOther items in a RecyclerView as tiles with an image and a name. The adapter keeps its
 * own otherList, which addData extends and clearData empties; both refresh the whole list. A tile
 * click is passed, as its view, to the listener set through setOnItemClickListener, if there is
 * one.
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

import java.util.ArrayList;
import java.util.List;

//分类
public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until data is added.
     */
    private List<BeanOther> otherList=new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_other;
        public TextView tv_name;

        public OtherViewHolder(View view) {
            super(view);
            image_other= (ImageView) view.findViewById(R.id.classify_typepic_img);
            tv_name= (TextView) view.findViewById(R.id.classify_typename_tv);
        }
    }

    public ClassifyAdapter(Context context ){
        this.context= context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tile uses one layout, so viewType is not consulted. Passing false keeps
        // RecyclerView in charge of attaching the view.
        return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify, parent,false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherViewHolder) {
            ((OtherViewHolder) holder).tv_name.setText(otherList.get(position).getName());
            // Glide loads the image asynchronously and cancels any earlier load on the same
            // recycled ImageView.
            Glide.with(context).load(otherList.get(position).getImage()).into(((OtherViewHolder) holder).image_other);
            // A new listener is attached on each bind, which keeps recycled tiles from calling
            // back with stale state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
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
     *
     */
    public void addData(List<BeanOther> list) {
        // Appends to the current items; calling clearData first gives a full replacement.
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
     * 设置单个点击的监听接口,内部的单击长按监听接口
     *
     */

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * onItemClick receives the clicked tile view only, with no position or item.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view, int position, BeanOther other);
    }
}
