/*
 * ImageView that cross-fades two bitmaps for a tab icon. onDraw paints the normal bitmap at alpha
 * 255 - alpha, then the checked bitmap on top at alpha, both scaled into rectangles of the same
 * size taken from dimension resources. setImages must run first, because drawing is skipped while
 * paint is null; setProgress then sets alpha and redraws.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.dcloud.dzyx.R;

public class TabImageView extends ImageView {


    /**
     * 底图
     */
    private Bitmap normalBitmap;
    /**
     * 渐变图
     */
    private Bitmap checkedBitmap;
    /**
     * 待绘制的矩形框
     */
    private Rect normalRect;
    /**
     * 待绘制的矩形框
     */
    private Rect checkedRect;

    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 透明度，数值越大，渐变图的可见区域越大
     */
    private int alpha = 0;

    public TabImageView(Context context) {
        super(context);
    }

    public TabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置底图和渐变图
     *
     * @param normalResId  底图
     * @param checkedResId 渐变图
     */
    public final void setImages(int normalResId, int checkedResId) {
        normalBitmap = decodeBitmap(normalResId);
        checkedBitmap = decodeBitmap(checkedResId);
        // Both rectangles start at 0,0 with the same size, so the two bitmaps overlap exactly and
        // are stretched to that size whatever their own dimensions.
        final int weight = (int) getResources().getDimension(R.dimen.tab_image_weith);
        final int height = (int) getResources().getDimension(R.dimen.tab_image_heigh);
        // 设置要绘制的矩形的尺寸
        normalRect = new Rect(0, 0, weight, height);
        checkedRect = new Rect(0, 0, weight, height);
        // 创建画笔
        paint = new Paint();
    }

    private Bitmap decodeBitmap(int res) {
        return BitmapFactory.decodeResource(getResources(),
                res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView's own drawable, if any, is drawn first, and these bitmaps go on top of it.
        super.onDraw(canvas);

        if (paint != null) {
            // 先绘制底图（非渐变图）
            paint.setAlpha(255 - alpha);
            // For progress 0.25, setProgress stores (int)(255 * 0.75) = 191, so the normal bitmap
            // is drawn at 64 and the checked one at 191; the two always add up to 255.
            canvas.drawBitmap(normalBitmap, null, normalRect, paint);
            // 再绘制渐变图
            paint.setAlpha(alpha);
            canvas.drawBitmap(checkedBitmap, null, checkedRect, paint);
        }
    }

    public final void setTabIndex(int index) {
    }

    /**
     * 设置进度：0 时完全显示渐变图，1 时完全显示底图
     *
     * @param progress
     */
    public final void setProgress(float progress) {
        // 设置透明度
        this.alpha = (int) (255 * (1 - progress));
        // 重绘，下一次绘制时，onDraw里就会执行
        invalidate();
    }
}
