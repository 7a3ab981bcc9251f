/*
 * Dims everything outside a centred square frame and can capture what shows inside it:
 * getCroppedBitmap draws the whole window into a bitmap while capturing is set, so this view adds
 * no mask, then moves the frame from view to window coordinates and cuts that region out. Drawing
 * and capture both take the square from getFrameRect, so they always agree.
 */
package io.dcloud.dzyx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 盖在图片上的裁剪框：中间一个正方形框，框外画半透明黑色。
 * 不处理触摸，手势交给下面的 PerfectControlImageView。
 */
public class CuttingFrameView extends View {

    private Paint maskPaint;
    private Paint borderPaint;
    private int margin;
    // 截图时不画自己
    private boolean capturing = false;

    public CuttingFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
    }

    /**
     * 裁剪框在本 View 中的位置：居中的正方形，边长为宽高较小者减去两边留白
     */
    private Rect getFrameRect() {
        // For a 720x1000 view at density 2 the margin is 40 px, so side is 720-80=640, left 40 and
        // top 180; side never drops below 1 when the view is smaller than both margins.
        int side = Math.max(1, Math.min(getWidth(), getHeight()) - 2 * margin);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (capturing) {
            return;
        }
        Rect frame = getFrameRect();
        int width = getWidth();
        int height = getHeight();
        // 框外四块遮罩
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * 截取界面上裁剪框里的图像（不含裁剪框本身）
     */
    public Bitmap getCroppedBitmap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        capturing = true;
        // The finally block clears the flag even if drawing throws, so later onDraw calls show the
        // frame again.
        try {
            root.draw(new Canvas(screen));
        } finally {
            capturing = false;
        }
        // 裁剪框换算到窗口坐标
        int[] location = new int[2];
        getLocationInWindow(location);
        Rect frame = getFrameRect();
        frame.offset(location[0], location[1]);
        // intersect clips the frame to the screen bitmap; when the two do not overlap at all, the
        // whole uncropped capture is returned.
        if (!frame.intersect(0, 0, width, height)) {
            return screen;
        }
        Bitmap cropped = Bitmap.createBitmap(screen, frame.left, frame.top, frame.width(), frame.height());
        // createBitmap may return the same bitmap when the region covers it all, so it is recycled
        // only when a new one was made.
        if (cropped != screen) {
            screen.recycle();
        }
        return cropped;
    }
}
