package com.ixterix.read.adapter;

import android.content.Context;

/**
 * Cover + name grid of the 完本 / 经典 sections (book city, finished books): the same cells (item_other)
 * and API as TuijianAdapter.
 */
public class WanbenAdapter extends TuijianAdapter {

    public WanbenAdapter(Context context) {
        super(context);
    }
}
