package com.ixterix.read.adapter;

import android.content.Context;

/**
 * Cover + name grid of the book city's 免费 section: the same cells (item_other) and API as TuijianAdapter.
 */
public class MianfeiAdapter extends TuijianAdapter {

    public MianfeiAdapter(Context context) {
        super(context);
    }
}
