/*
 * Shows an image through a matrix it manages itself. Whenever the drawable or the view size
 * changes it fits the image, centred, into the view. Touch events feed a pinch detector that
 * scales around the focus point, and a gesture detector that handles double tap and drag. Zoom is
 * read back from the matrix's x scale, so the matrix holds all zoom state. dw/dh and vw/vh cache
 * the image and view sizes, and initScale holds the fitted scale that bounds the zoom.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动
 */
public class ZoomImageView extends ImageView {

    private int dw, dh;//图片宽高
    private int vw, vh;//控件宽高
    private float initScale;//适应控件时的缩放比例
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                //缩放范围：适应控件 ~ 4倍
                float target = Math.max(initScale, Math.min(initScale * 4, scale * detector.getScaleFactor()));
                postScale(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit returns to the fitted, centred matrix; otherwise the
                // scale doubles around the tapped point.
                if (getScale() > initScale) {
                    getImageViewWidthHeight();
                } else {
                    postScale(2, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fit scale dragging is left unhandled. When zoomed, the image moves
                // opposite to the scroll distance.
                if (getScale() <= initScale) {
                    return false;
                }
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The intrinsic size is read first because the fit uses dw and dh.
        getIntrinsicWidthHeight();
        getImageViewWidthHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getImageViewWidthHeight();
    }

    /**
     * 读取图片宽高
     */
    public void getIntrinsicWidthHeight() {
        Drawable d = getDrawable();
        if (d != null) {
            dw = d.getIntrinsicWidth();
            dh = d.getIntrinsicHeight();
        }
    }

    /**
     * 读取控件宽高，图片居中适应控件
     */
    public void getImageViewWidthHeight() {
        vw = getWidth();
        vh = getHeight();
        // Before layout the view size is 0, and a drawable without an intrinsic size reports -1,
        // so fitting waits; onSizeChanged repeats it once a size is known.
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        // E.g. a 1000×500 image in a 500×500 view gives min(0.5, 1.0) = 0.5, and a vertical offset
        // of (500 − 250)/2 = 125 centres it.
        initScale = Math.min((float) vw / dw, (float) vh / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(initScale, initScale);
        matrix.postTranslate((vw - dw * initScale) / 2, (vh - dh * initScale) / 2);
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // Scaling here is always uniform, so the x scale alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void postScale(float factor, float x, float y) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(factor, factor, x, y);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
