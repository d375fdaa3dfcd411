package com.beldanor.appv2.widget.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendored base of the multi-column list: a view group that shows an adapter's
 * items and reports a tap on one through its own click listener type.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {

    /** Told of a tap on an item: its view, its position in the adapter and the adapter's id. */
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Tells the listener, if any, of a tap on the item at this adapter position. */
    protected void performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position, id);
        }
    }
}
