/*
 * A LinearLayout with no behaviour of its own; its two constructors let it be built in code or
 * inflated from XML.
 */
package com.ixterix.read.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of selector items, inflatable from XML.
 */
public class SelectorView extends LinearLayout {

    public SelectorView(Context context) {
        super(context);
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
