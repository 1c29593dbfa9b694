/*
 * Adds nothing to GridViewAdapter: it passes context and data straight to the parent.
 */
package com.ixterix.read.adapter;

import android.content.Context;

import com.ixterix.read.bean.GridViewInfo;

import java.util.List;

//阅读偏好：女生分类，与 GridViewAdapter 相同的格子
public class WGridviewAdapter extends GridViewAdapter {

    public WGridviewAdapter(Context mContext, List<GridViewInfo> mData) {
        super(mContext, mData);
    }
}
