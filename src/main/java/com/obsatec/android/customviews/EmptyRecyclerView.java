/*
 * A plain RecyclerView subclass used in layouts, with no behaviour of its own.
 */
package com.obsatec.android.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the downloads screen; its empty view is shown by the fragment that fills it.
 */
public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the attribute-set constructors, so both are needed to use the view in
     * XML.
     */
    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
