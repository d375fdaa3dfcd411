/*
 * Keeps the image's width-to-height ratio once both sides are given. Each setter stores one side
 * and asks for a new layout, and onMeasure uses the pair whenever both sides are above 0.
 */
package com.beldanor.appv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for waterfall lists: once told the size of the image it will show, it takes the
 * full width it is given and the height that keeps the image's proportions.
 */
public class MultiImageView extends ImageView {
    /**
     * Both sides stay 0 until they are set, and 0 keeps the default measuring.
     */
    private int imageWidth;
    private int imageHeight;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        // requestLayout makes the new side take effect on the next measure.
        requestLayout();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        requestLayout();
    }

    /**
     * Until both image sides are known (above 0), the view measures as a plain ImageView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageWidth > 0 && imageHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width comes from the spec's size whatever its mode. A width of 1080 for a
            // 600×400 image gives a height of 720. The long cast keeps width × imageHeight from
            // overflowing an int.
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
