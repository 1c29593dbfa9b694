/*
 * Shows browsing history as a ListView of books with a cover, name, author and status line.
 * getView recycles rows through a ViewHolder stored in the tag and binds each row from getItem.
 * onDataChange replaces the list and refreshes the view.
 */
package com.ixterix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixterix.read.R;
import com.ixterix.read.bean.Browsing_HistoryBean;

import java.util.ArrayList;
import java.util.List;

//浏览记录
public class Browsing_HistoryAdapter extends BaseAdapter {

    private List<Browsing_HistoryBean> data;
    private LayoutInflater inflater;
    private Context context;

    public Browsing_HistoryAdapter(List<Browsing_HistoryBean> data, Context context) {
        this.context = context;
        this.data = data;
        // The inflater is created once here and reused by getView for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Browsing_HistoryBean getItem(int position) {
        return data.get(position);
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
            // With a null parent, the row root's layout_ attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.search_book, null);
            holder.search_book_iv_cover = (ImageView) convertView.findViewById(R.id.search_book_iv_cover);
            holder.search_book_tv_name = (TextView) convertView.findViewById(R.id.search_book_tv_name);
            holder.search_book_tv_brief = (TextView) convertView.findViewById(R.id.search_book_tv_brief);
            holder.search_book_tv_author = (TextView) convertView.findViewById(R.id.search_book_tv_author);
            holder.search_book_tv_state = (TextView) convertView.findViewById(R.id.search_book_tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the current list, so after onDataChange rows bind from the new data.
        Browsing_HistoryBean item = getItem(position);
        holder.search_book_tv_name.setText(item.getName());//名字
        holder.search_book_tv_author.setText(item.getAuthor());//作者

        // The three values are joined with no separator; category "A", over "B" and word count "C"
        // give "ABC".
        holder.search_book_tv_state.setText(item.getCategory() + item.getOver() + item.getWordCount());

        String bookPic = item.getBookPic();
        // Picasso loads the cover asynchronously, and the error drawable is shown if loading
        // fails.
        Picasso.with(context).load(bookPic)
                .config(Bitmap.Config.RGB_565)//Bitmap.Config.RGB_565编码方式能够有效的降低内存开销
                .error(R.drawable.redio_hongse)
                .into(holder.search_book_iv_cover);
        return convertView;
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView search_book_iv_cover;
        TextView search_book_tv_name;
        TextView search_book_tv_brief;
        TextView search_book_tv_author;
        TextView search_book_tv_state;
    }

    //当内容数据改变时使用这个方法
    public void onDataChange(ArrayList<Browsing_HistoryBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
