/*
 * Shows the image through one Matrix that starts as a centred fit and then follows gestures:
 * resetMatrix recomputes the fit and baseScale whenever the bitmap or size changes, the
 * ScaleGestureDetector zooms around the pinch focus, and onTouchEvent pans by the movement of the
 * fingers' average position. Both gestures edit the same matrix until the next reset discards
 * them.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以拖动、双指缩放的图片（头像裁剪页用）。图片先按整张可见居中显示，
 * 缩放范围为初始大小的 0.5 到 5 倍。
 */
public class PerfectControlImageView extends ImageView {

    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 5f;

    /**
     * Only reset, postScale with equal factors and postTranslate touch it, so MSCALE_X is always
     * the current uniform scale.
     */
    private Matrix matrix = new Matrix();
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    // 拖动用：上一次所有手指的中心点和手指数
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public PerfectControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getCurrentScale();
                // 限制缩放范围
                if (scale * factor < baseScale * MIN_ZOOM) {
                    factor = baseScale * MIN_ZOOM / scale;
                } else if (scale * factor > baseScale * MAX_ZOOM) {
                    factor = baseScale * MAX_ZOOM / scale;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * 图片整张可见、居中
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns and leaves the matrix as it was when there is no drawable, no laid-out size yet,
        // or no intrinsic size.
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // A 1000x500 image in a 400x400 content area gets baseScale min(0.4, 0.8) = 0.4, so it
        // shows as 400x200 and is moved down by (400-200)/2 = 100.
        baseScale = Math.min((float) width / dw, (float) height / dh);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((width - dw * baseScale) / 2, (height - dh * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // 所有手指（抬起的那根除外）的中心点
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            // On ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped and
            // the centre is already the one the remaining fingers keep.
            if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        if (count > 0) {
            x /= count;
            y /= count;
        }
        // 手指数变了，重新记起点，避免图片跳动
        if (count != lastPointerCount) {
            // For example, when a second finger lands, the centre jumps to the midpoint of both
            // fingers; recording it here makes the next ACTION_MOVE translate only by real
            // movement.
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset to 0 so the next ACTION_DOWN, whose count is 1, always records a fresh
                // start point.
                lastPointerCount = 0;
                break;
        }
        return true;
    }
}
