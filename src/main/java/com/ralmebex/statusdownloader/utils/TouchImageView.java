/*
 * Lets an image be pinch-zoomed. Every touch event goes to a ScaleGestureDetector, and its scale
 * callback updates a running scale and a zoom matrix, then asks for a redraw. onDraw applies that
 * matrix to the canvas before the image draws itself.
 */
package com.ralmebex.statusdownloader.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch, between 1x and 4x around the pinch's focus.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total scale is clamped to 1..4 and divided by the current one, so factor
                // is the step still allowed; for example, at scale 3 a gesture factor of 2 gives
                // min(4, 6) = 4, factor 4/3, and scale ends at 4.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At 1x the matrix is reset, which drops any translation left by zooming around
                // different focus points, so the image returns exactly to its unzoomed place.
                if (scale == 1f) {
                    zoomMatrix.reset();
                }
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture, including later pointer
        // moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // concat keeps the canvas's existing transform and adds the zoom on top; restore undoes it
        // after the image has drawn.
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
