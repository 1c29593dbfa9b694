/*
 * Feeds the bookshelf grid: each cell shows a book's cover and title, a red update dot and a
 * checkbox used in delete mode. All cells share delOrCancelState. NotifyDataCheckBoxVisibility
 * sets it and refreshes, so every visible checkbox shows or hides at once, while each box's tick
 * comes from its own item's checked flag. onDataChange replaces the list and redraws the grid.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixterix.read.R;
import com.ixterix.read.model.bean.CollBookBean;

import java.util.List;

public class BookRackGridViewAdapter extends BaseAdapter {
    private List<CollBookBean> data;
    private LayoutInflater inflater;
    /**
     * False is the normal mode with checkboxes hidden; true shows them so books can be picked.
     */
    private boolean delOrCancelState = false;
    private Context context;

    class ViewHolder {
        ImageView mImg;
        TextView mTv;
        CheckBox mCheck;
        ImageView mOval;
    }

    public BookRackGridViewAdapter(List<CollBookBean> data, Context context) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CollBookBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // child views are cached in the tag. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.book_rack_item, parent, false);
            holder = new ViewHolder();
            holder.mImg = (ImageView) convertView.findViewById(R.id.book_rack_item_img);
            holder.mTv = (TextView) convertView.findViewById(R.id.book_rack_item_tv);
            holder.mOval = (ImageView) convertView.findViewById(R.id.book_rack_oval);
            holder.mCheck = (CheckBox) convertView.findViewById(R.id.book_rack_chkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //如果为true  让checkbox显示, 如果为false 隐藏

        if (delOrCancelState == true) {
            // The checked state is restored in both branches, so a recycled cell never carries
            // another book's tick, even while the box is hidden.
            holder.mCheck.setVisibility(View.VISIBLE);
            holder.mCheck.setChecked(data.get(position).getChecked());
        } else {
            holder.mCheck.setVisibility(View.GONE);
            holder.mCheck.setChecked(data.get(position).getChecked());
        }

        //处理每个节点小红点的显示
        //应为每次都是调用适配器适配(这里显不显示要根据数据库里面的数据是否更新过,就可以判断)

        if (data.get(position).getIsUpdate() == false) {
            // The dot is shown only when the item's update flag is true, and it is hidden
            // otherwise, so recycled cells are reset too.
            holder.mOval.setVisibility(View.GONE);
        } else {
            holder.mOval.setVisibility(View.VISIBLE);
        }

        holder.mTv.setText(data.get(position).getTitle());
        // RGB_565 uses two bytes per pixel instead of four, which halves the cover's memory. The
        // file icon is shown when the cover can't be loaded.
        Picasso.with(context).load(data.get(position).getCover())
                .config(Bitmap.Config.RGB_565)
                .error(R.drawable.txt_file_icon)
                .into(holder.mImg);
        return convertView;
    }

    public void onDataChange(List<CollBookBean> data) {
        // The grid then reads from the new list, since getCount and getView both go through this
        // field.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * CheckBox的显示状态
     */
    public void NotifyDataCheckBoxVisibility(boolean delOrCancelState) {
        this.delOrCancelState = delOrCancelState;
        notifyDataSetChanged();

    }
}
