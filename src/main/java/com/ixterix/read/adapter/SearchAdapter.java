/*
 * Shows book search results as rows with a cover, title, author, introduction and a status line.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and rebinds every field
 * on each call. Covers load through Glide. onDataChange swaps the list reference and redraws.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixterix.read.R;
import com.ixterix.read.bean.BeanBooklist;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<BeanBooklist> mData = new ArrayList<>();
    private LayoutInflater inflater;
    public SearchAdapter(Context context, List<BeanBooklist> datas) {
        mContext = context;
        mData = datas;
        // The inflater is created once here and reused for every new row in getView.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BeanBooklist getItem(int position) {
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
            // With a null root, the root's layout_* attributes in item_book_list are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.item_book_list, null);

            holder.image_other = (ImageView) convertView.findViewById(R.id.book_cover_iv);
            holder.tv_name = (TextView) convertView.findViewById(R.id.book_name_tv);
            holder.tv_author = (TextView) convertView.findViewById(R.id.book_author_tv);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.book_brief_tv);
            holder.tv_type = (TextView) convertView.findViewById(R.id.book_state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mData.get(position).getName());
        holder.tv_author.setText(mData.get(position).getAuthor());
        holder.tv_introduce.setText(mData.get(position).getIntroduce());
        // The status line joins category, serial state and word count with "·". For example, over
        // "0", category "X" and count "12000" give "X·连载中·12000字". Any value other than "0", null
        // included, shows the finished label.
        String over = mData.get(position).getOver();
        String categoryStr = mData.get(position).getCategoryStr();
        String wordCount = mData.get(position).getWordCount();
        if ("0".equals(over)){
            //连载中
            holder.tv_type.setText(categoryStr+"·"+"连载中"+"·"+wordCount+"字");
        }else {
            //完结
            holder.tv_type.setText(categoryStr+"·"+"完结"+"·"+wordCount+"字");
        }

        // Glide loads the cover asynchronously. Targeting the same recycled ImageView replaces
        // that view's earlier request, so a fast scroll does not leave an old cover in place.
        Glide.with(mContext).load(mData.get(position).getImage()).into(holder.image_other);
        return convertView;
    }



    class ViewHolder{
        public ImageView image_other;
        public TextView tv_name;
        public TextView tv_author;
        public TextView tv_type;
        public TextView tv_introduce;

    }

    /**
     * 数据刷新
     */
    public void onDataChange(List<BeanBooklist> mData) {
        // The list is stored by reference, and notifyDataSetChanged makes the list query getCount
        // and getView again.
        this.mData = mData;
        notifyDataSetChanged();
    }



}
