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

/**
 * Cover + name grid of the book city's 免费 section. Same cells (item_other) and API as TuijianAdapter:
 * rows are appended through addData and cleared through clearData.
 */
public class MianfeiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BeanOther> otherList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public MianfeiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other, parent, false);
        return new OtherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
            otherViewHolder.tv_name.setText(otherList.get(position).getName());
            Glide.with(context).load(otherList.get(position).getImage()).into(otherViewHolder.image_other);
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

    public void addData(List<BeanOther> otherList) {
        this.otherList.addAll(otherList);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.otherList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view, int position, BeanProduct.BeanData data);
    }

    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_other;
        public TextView tv_name;

        public OtherViewHolder(View itemView) {
            super(itemView);
            image_other = (ImageView) itemView.findViewById(R.id.image_other);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
