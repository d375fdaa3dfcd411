/*
 * Draws a vertical track with two handles and changes them by touch. Progress values map to y
 * positions through yOf, and y positions map back through progressAt, both along a track that is
 * inset by the handle radius at each end. A touch-down picks a handle, each move updates it
 * through the clamping setters, and each real change is reported with notifyChange.
 */
package com.beldanor.appv2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldanor.appv2.R;

/**
 * A vertical bar with two handles that pick a range of progress values from 0 (top) to 100
 * (bottom). Dragging a handle tells the listener the new range (minimum = upper handle, maximum =
 * lower handle). The listener is the screen holding the bar when that screen implements
 * OnRangeBarChangeListener.
 */
public class RangeBarVertical extends View {
    private static final int MAX = 100;

    /**
     * These always hold 0 ≤ minimumProgress ≤ maximumProgress ≤ MAX, because both setters clamp.
     */
    private int minimumProgress = 0;
    private int maximumProgress = MAX;
    /** The handle being dragged: 0 none, 1 the upper (minimum), 2 the lower (maximum). */
    private int dragging = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The listener is set only in the constructor, and only when the context implements the
     * interface. There is no other way to set it.
     */
    private OnRangeBarChangeListener listener;

    public interface OnRangeBarChangeListener {
        void onRangeBarChange(int start, int end);
    }

    public RangeBarVertical(Context context) {
        this(context, null);
    }

    public RangeBarVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBarVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof OnRangeBarChangeListener) {
            listener = (OnRangeBarChangeListener) context;
        }
    }

    public void setMinimumProgress(int progress) {
        // The minimum is clamped to 0..maximumProgress, so with a maximum of 60, a request for 75
        // gives 60.
        minimumProgress = Math.max(0, Math.min(progress, maximumProgress));
        invalidate();
    }

    public void setMaximumProgress(int progress) {
        // The maximum is clamped to minimumProgress..100, so the handles can meet but never cross.
        maximumProgress = Math.min(MAX, Math.max(progress, minimumProgress));
        invalidate();
    }

    private float radius() {
        // The handle radius is a quarter of the width, so a handle is half as wide as the view.
        return getWidth() / 4f;
    }

    private float yOf(int progress) {
        float r = radius();
        // The ends of the track are inset by r so the handles stay inside the view. At a height of
        // 400 and r = 8, progress 50 sits at y = 200.
        return r + (getHeight() - 2 * r) * progress / MAX;
    }

    private int progressAt(float y) {
        float r = radius();
        float track = getHeight() - 2 * r;
        // A view no taller than two handles has no track, so every touch reads as 0.
        if (track <= 0) {
            return 0;
        }
        // With r = 8 and a track of 384, y = 200 gives 192 × 100 / 384 = 50. Touches outside the
        // track are clamped to 0 or 100.
        return Math.round(Math.max(0, Math.min(MAX, (y - r) * MAX / track)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defWidth = (int) (32 * getResources().getDisplayMetrics().density);
        // The width defaults to 32dp unless the parent fixes it. The height is taken from the
        // parent's spec.
        setMeasuredDimension(resolveSize(defWidth, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float r = radius();
        // The track line is half the handle radius thick.
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, r, x, getHeight() - r, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // Only the stretch between the two handles is drawn in the primary colour.
        canvas.drawLine(x, yOf(minimumProgress), x, yOf(maximumProgress), paint);
        canvas.drawCircle(x, yOf(minimumProgress), r, paint);
        canvas.drawCircle(x, yOf(maximumProgress), r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int progress = progressAt(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken; between equal handles, the one on the finger's side.
                dragging = Math.abs(progress - minimumProgress) < Math.abs(progress - maximumProgress)
                        || (minimumProgress == maximumProgress && progress < minimumProgress) ? 1 : 2;
                // This stops a scrolling parent from taking over the drag once it has started on
                // the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The listener is called only when the value actually changes, and it receives the
                // values after clamping.
                if (dragging == 1 && progress != minimumProgress) {
                    setMinimumProgress(progress);
                    notifyChange();
                } else if (dragging == 2 && progress != maximumProgress) {
                    setMaximumProgress(progress);
                    notifyChange();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling drops the handle, so moves from later gestures change
                // nothing until the next touch-down.
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyChange() {
        if (listener != null) {
            listener.onRangeBarChange(minimumProgress, maximumProgress);
        }
    }
}
