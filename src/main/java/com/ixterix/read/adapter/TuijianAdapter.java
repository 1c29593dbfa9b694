/*
 * Feeds a RecyclerView with recommended books, one item_other card each showing a name and a cover
 * loaded through Glide. Unlike the BaseAdapter lists, it owns its list: addData appends copies of
 * the given elements and clearData empties them, each followed by a full redraw. A card click is
 * forwarded to the optional listener with only the clicked view.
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

public class TuijianAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter and filled only through addData, so the caller's list is never held.
     */
    private List<BeanOther> otherList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public TuijianAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false resolves the card's layout params
        // and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other, parent, false);
        OtherViewHolder viewHolder = new OtherViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
            otherViewHolder.tv_name.setText(otherList.get(position).getName());
            Glide.with(context).load(otherList.get(position).getImage()).into(otherViewHolder.image_other);
            // A new listener is set on each bind. It passes only the view, so a receiver that
            // needs the item has to work out the position itself.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener is optional, so clicks before setOnItemClickListener are ignored.
                    if(onItemClickListener != null){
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
        // Appends rather than replaces, so adding the same page twice shows duplicate cards. Call
        // clearData first to refresh.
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
        void onItemLongClick(View view, int position, BeanProduct.BeanData beanData);
    }

    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_other;
        public TextView tv_name;


        /**
         * The views are looked up once per holder and reused on every rebind.
         */
        public OtherViewHolder(View itemView) {
            super(itemView);
            image_other = (ImageView) itemView.findViewById(R.id.image_other);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }





}
