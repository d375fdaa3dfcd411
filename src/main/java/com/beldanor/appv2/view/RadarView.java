/*
 * Draws a six-axis radar chart from a list of DealOfferData. onDraw lays down four grid rings and
 * the labelled axis spokes. It then finds, across all entries, the largest value on each axis, and
 * draws one filled polygon per entry scaled against those maxima. setValues swaps the list and
 * asks for a redraw, and nothing else changes the data.
 */
package com.beldanor.appv2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.beldanor.appv2.model.DealOfferData;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart of monthly deal and offer figures: six axes in the order of
 * DealOfferData.getValues (offer and deal count increases, counts, average prices), one polygon
 * per month. Each axis is scaled to the largest value on it among the months; values below 0 sit
 * at the centre.
 */
public class RadarView extends View {
    /**
     * The label order has to match the indexes of getValues, because axis i is drawn with label i
     * and value i.
     */
    private static final String[] AXES = {"挂牌增量", "成交增量", "挂牌量", "成交量", "挂牌均价", "成交均价"};
    /**
     * Entry m takes colour m modulo four, so the fifth entry reuses the first colour.
     */
    private static final int[] COLORS = {0x88F5A623, 0x883F7FD9, 0x88E8541E, 0x8855AA55};

    /**
     * setValues replaces null with an empty list, so this field is never null and onDraw can loop
     * over it.
     */
    private List<DealOfferData> values = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValues(List<DealOfferData> values) {
        this.values = values != null ? values : new ArrayList<DealOfferData>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 40dp margin leaves room for labels placed 20dp beyond the axis ends. A view too
        // small for the margin draws nothing at all.
        float radius = Math.min(cx, cy) - 40 * density;
        if (radius <= 0) {
            return;
        }
        int n = AXES.length;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.LTGRAY);
        // Four rings sit at a quarter, a half, three quarters and the full radius.
        for (int ring = 1; ring <= 4; ring++) {
            canvas.drawPath(polygon(cx, cy, radius * ring / 4, null, null), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < n; i++) {
            double a = angle(i);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), paint);
            // The 4dp drop moves the text baseline down so the centred label sits roughly on the
            // axis line.
            canvas.drawText(AXES[i], cx + (float) ((radius + 20 * density) * Math.cos(a)),
                    cy + (float) ((radius + 20 * density) * Math.sin(a)) + 4 * density, paint);
        }
        // The maxima start at 0, so an axis whose values are all 0 or below keeps a maximum of 0
        // and draws every point on it at the centre.
        int[] max = new int[n];
        for (DealOfferData d : values) {
            // Each getValues array must have at least six entries, since all six indexes are read.
            int[] v = d.getValues();
            for (int i = 0; i < n; i++) {
                max[i] = Math.max(max[i], v[i]);
            }
        }
        for (int m = 0; m < values.size(); m++) {
            // The style is still FILL from the label step, so the polygons are filled. Later
            // entries are painted over earlier ones.
            paint.setColor(COLORS[m % COLORS.length]);
            canvas.drawPath(polygon(cx, cy, radius, values.get(m).getValues(), max), paint);
        }
    }

    /** The first axis points up; the others follow clockwise. */
    private double angle(int i) {
        // Angles are measured with y growing downward. Axis 0 is at -π/2, which points up, and
        // axis 1 is at -π/6, which is 60° clockwise from it.
        return -Math.PI / 2 + 2 * Math.PI * i / AXES.length;
    }

    /** A polygon through the axes at radius, or at each value's share of its axis maximum. */
    private Path polygon(float cx, float cy, float radius, int[] v, int[] max) {
        Path path = new Path();
        for (int i = 0; i < AXES.length; i++) {
            // Grid rings pass null for v. For an entry, a value of 30 against an axis maximum of
            // 120 on a radius of 200 gives r = 50.
            float r = v == null ? radius : max[i] > 0 ? radius * Math.max(0, v[i]) / max[i] : 0;
            float x = cx + (float) (r * Math.cos(angle(i)));
            float y = cy + (float) (r * Math.sin(angle(i)));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
