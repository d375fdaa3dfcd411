/*
 * Subclasses TextView only to set a single typeface when the view is built. AppContext.getInstance
 * has to be ready before any of these views is created, because every constructor reads it.
 */
package com.beldanor.appv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldanor.appv2.AppContext;

/**
 * A TextView that applies the app's default typeface from AppContext in every constructor, so it
 * gets the same font whether built in code or inflated from XML.
 */
public class IHTextView extends TextView {
    public IHTextView(Context context) {
        super(context);
        // The call comes after super, so it replaces any typeface set by XML attributes. Only a
        // later setTypeface in code can change it.
        this.setTypeface(AppContext.getInstance().getDefaultTypeface());
    }

    public IHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(AppContext.getInstance().getDefaultTypeface());
    }

    public IHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(AppContext.getInstance().getDefaultTypeface());
    }
}
