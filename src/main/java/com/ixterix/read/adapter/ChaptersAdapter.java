package com.ixterix.read.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.utils.BookManager;

import java.util.List;

//章节左侧
public class ChaptersAdapter extends BaseAdapter {
    private List<BookChapterBean> data;
    private LayoutInflater inflater;
    private Context context;
    public ChaptersAdapter(Context context,List<BookChapterBean> data){
        this.context=context;
        this.data=data;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BookChapterBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view touched below is reset on every call; the lock is shown only when the pay and
        // charge codes mark the chapter as charged.
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_category,null);
            holder.mTvChapter=(TextView)convertView.findViewById(R.id.category_tv_chapter);
            holder.mImaglock = (ImageView)convertView.findViewById(R.id.img_lock);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        /**
         *
         *link = null  未加载
         *link != null
         *      BookManager.isChapterCached(  )  true  已加载
         *      BookManager.isChapterCached(  )  false 未加载
         *
         *pay = 1  免费
         *pay = 0
         *      charge	0  免费
         *      charge	其他  收费
         */
        Drawable left = null;
        BookChapterBean item = getItem(position);
        // Chapters without a link use the same "load" selector as cached chapters and show no lock.
        holder.mImaglock.setVisibility(View.GONE);
        if (item.getLink() == null) {//未加载
            left = ContextCompat.getDrawable(context, R.drawable.selector_category_load);
        } else {
            // The cache check needs both a book id and a title. A null book id falls to the
            // "unload" icon without checking the cache.
            if (item.getBookId() != null && BookManager.isChapterCached(item.getBookId(),item.getTitle())) {//已加载
                left = ContextCompat.getDrawable(context, R.drawable.selector_category_load);
            } else {//未加载
                left = ContextCompat.getDrawable(context, R.drawable.selector_category_unload);
            }
            //是否付费
            if ("1".equals(item.getPay())) { //1免费
                holder.mImaglock.setVisibility(View.GONE);
            } else if ("0".equals(item.getPay())){
                if ("0".equals(item.getCharge())){
                    holder.mImaglock.setVisibility(View.GONE);
                }else {
                    holder.mImaglock.setVisibility(View.VISIBLE);//标锁
                }
            }
        }
        // Resets the selection and colour that a recycled view may carry, so only the current
        // chapter's state is shown.
        holder.mTvChapter.setSelected(false);
        holder.mTvChapter.setTextColor(ContextCompat.getColor(context,R.color.nb_text_default));
        //设置drawable在TextView的左边显示
        holder.mTvChapter.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        holder.mTvChapter.setText(item.getTitle());
        return convertView;
    }

    class ViewHolder{
        private TextView mTvChapter;
        private ImageView mImaglock;
    }
}
