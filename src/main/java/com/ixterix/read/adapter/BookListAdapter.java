/*
 * Binds a list of books into RecyclerView rows, each showing a cover, name, author, introduction
 * and one line that combines category, status and word count. The adapter owns otherList. addData
 * appends to it, clearData empties it and upDate swaps in a new list, and each of them then calls
 * notifyDataSetChanged so every row rebinds. A row click goes to the listener given to
 * setOnItemClickListener, if one has been set.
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
import com.ixterix.read.bean.BeanBooklist;

import java.util.ArrayList;
import java.util.List;

//书单
public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 and nothing is bound before data arrives.
     */
    private List<BeanBooklist> otherList=new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_other;
        public TextView tv_name;
        public TextView tv_author;
        public TextView tv_introduce;
        public TextView tv_type;
        public OtherViewHolder(View view) {
            super(view);
            image_other= (ImageView) view.findViewById(R.id.book_cover_iv);
            tv_name= (TextView) view.findViewById(R.id.book_name_tv);
            tv_author= (TextView) view.findViewById(R.id.book_author_tv);
            tv_introduce= (TextView) view.findViewById(R.id.book_brief_tv);
            tv_type= (TextView) view.findViewById(R.id.book_state_tv);
        }
    }

    public BookListAdapter(Context context ){
        this.context= context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored. Passing false for attachToRoot
        // lets RecyclerView add the view itself, while the parent still supplies the layout
        // params.
        return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent,false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherViewHolder) {
            ((OtherViewHolder) holder).tv_name.setText(otherList.get(position).getName());
            ((OtherViewHolder) holder).tv_author.setText(otherList.get(position).getAuthor());
            ((OtherViewHolder) holder).tv_introduce.setText(otherList.get(position).getIntroduce());

            String state;//状态显示
            final String over=otherList.get(position).getOver();//是否完结
            final String category=otherList.get(position).getCategoryStr();//分类
            final String wordCount=otherList.get(position).getWordCount();//字数
            // Only the exact string "0" counts as still being serialised; any other value,
            // including null, shows the finished label. With category "A" and word count "12000",
            // the line reads "A·连载中·12000字".
            if ("0".equals(over) ){
                state=category+"·连载中·"+wordCount+"字";
                ((OtherViewHolder) holder).tv_type.setText(state);
            }else {
                state=category+"·完结·"+wordCount+"字";
                ((OtherViewHolder) holder).tv_type.setText(state);
            }

            // Glide loads the cover asynchronously into the reused ImageView and replaces any
            // earlier request on that same view.
            Glide.with(context).load(otherList.get(position).getImage()).into(((OtherViewHolder) holder).image_other);

            // A fresh listener is attached on every bind, so a recycled row never keeps the
            // previous item's handler. The callback receives only the clicked view, not its
            // position.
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
    public void addData(List<BeanBooklist> list) {
        otherList.addAll(list);
        notifyDataSetChanged();
    }

    public void upDate(List<BeanBooklist> list) {
        // Keeps the caller's list object itself instead of a copy, so later addData and clearData
        // calls change that same list.
        otherList=list;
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
     * onItemClick receives the clicked row view only.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view, int position, BeanBooklist other);
    }
}
