/*
 * Shows an image through its own matrix so the image can be pinched and dragged. setupView sets
 * baseScale and a starting matrix for the current drawable and marks the view ready. Until then,
 * touches go to ImageView. After that, zoom and one-finger moves change the matrix, and fixBounds
 * pulls it back so the image stays centred or keeps the view covered. canScrollHorizontally reads
 * the same image rectangle so a surrounding pager can tell whether to turn the page.
 */
package com.beldanor.appv2.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be zoomed with two fingers (up to MAX_ZOOM times its fitted size)
 * and moved with one. setupView fits the shown image: whole and centred (MATRIX_FIT), or to the
 * view's width from the top (MATRIX_WIDTH, for tall pictures read by scrolling). Inside a
 * ViewPager a swipe turns the page unless the zoomed image can still move that way.
 */
public class ScaleImageView extends ImageView {
    public static final int MATRIX_FIT = 0;
    public static final int MATRIX_WIDTH = 1;
    private static final float MAX_ZOOM = 4f;

    /**
     * setMatrixType takes effect only at the next setupView.
     */
    private int matrixType = MATRIX_FIT;
    private final Matrix matrix = new Matrix();
    /**
     * baseScale is the fitted scale. It is also the smallest zoom, and MAX_ZOOM times it is the
     * largest.
     */
    private float baseScale = 1f;
    /**
     * ready stays false until setupView has fitted an image, and touch handling depends on it.
     */
    private boolean ready = false;
    private ScaleGestureDetector scaleDetector;
    /**
     * The last finger position is used to turn each move into a pan step.
     */
    private float lastX;
    private float lastY;

    public ScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMatrixType(int matrixType) {
        this.matrixType = matrixType;
    }

    /**
     * Fits the current image into the view as the matrix type says. When the view has no size
     * yet, this runs again once it has been laid out.
     */
    public void setupView() {
        Drawable d = getDrawable();
        // Without an image of known size there is nothing to fit, and ready stays as it was.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            // Before layout the view has no size, so the fit is retried after the next layout
            // pass.
            post(new Runnable() {
                @Override
                public void run() {
                    setupView();
                }
            });
            return;
        }
        float scaleW = (float) getWidth() / d.getIntrinsicWidth();
        float scaleH = (float) getHeight() / d.getIntrinsicHeight();
        // For a 2000×1000 image in a 1000×800 view, scaleW is 0.5 and scaleH is 0.8. MATRIX_FIT
        // takes 0.5. MATRIX_WIDTH also takes 0.5, but for a tall image it would be wider than the
        // fitted scale.
        baseScale = matrixType == MATRIX_WIDTH ? scaleW : Math.min(scaleW, scaleH);
        matrix.reset();
        // The scale is applied from the origin, and fixBounds then moves the result into position.
        matrix.postScale(baseScale, baseScale);
        ready = true;
        fixBounds();
        // Only the MATRIX scale type makes ImageView draw with the matrix set here.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect gives where the image's rectangle currently lies in view coordinates.
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres the image on each side where it is smaller than the view; elsewhere keeps the view
     * covered.
     */
    private void fixBounds() {
        RectF r = imageRect();
        float dx = 0;
        float dy = 0;
        // A 1000×500 image in a 1000×800 view gets dy = 150, which centres it vertically. A larger
        // image is only shifted enough to close a gap at one edge.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales are ever applied, so MSCALE_X is the current zoom.
        float scale = values[Matrix.MSCALE_X];
        // With baseScale 0.5 the zoom stays between 0.5 and 2. A current zoom of 1.8 with a factor
        // of 1.5 asks for 2.7, which is capped at 2, so the matrix is scaled by 2/1.8 about the
        // focus point.
        float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        fixBounds();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the detector so it can track fingers even when no pinch is active.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on moving the image.
                int other = index == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan is made only with one finger and no pinch in progress, so a pinch does not
                // also move the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixBounds();
                    setImageMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        // Every event is consumed once the view is ready, so ImageView's own click handling does
        // not run.
        return true;
    }

    /**
     * Lets a ViewPager around it turn the page once the image can move no further that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!ready || getDrawable() == null) {
            return false;
        }
        RectF r = imageRect();
        // A 0.5 pixel tolerance keeps float rounding from reporting that the image can scroll when
        // its edge already meets the view's edge.
        return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
    }
}
