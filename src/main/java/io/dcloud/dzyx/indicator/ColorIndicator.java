/*
 * Draws a solid rectangle as wide as the tab. Its pixel height is fixed from dp at construction
 * and never exceeds the tab's height.
 */
package io.dcloud.dzyx.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * 纯色滚动条：和标签一样宽，高度以 dp 给出
 */
public class ColorIndicator implements Indicator {

    private Paint paint;
    private int height;

    /**
     * @param color  滚动条颜色
     * @param height 滚动条高度（dp）
     */
    public ColorIndicator(Context context, int color, int height, Resources resources) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        // Example: height 3 at density 2.0 becomes 6 pixels. The int cast truncates any fractional
        // result.
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                resources.getDisplayMetrics());
    }

    @Override
    public int getHeight(int tabHeight) {
        // A tab shorter than the converted height caps it; for example, 6 pixels against a 4-pixel
        // tab returns 4.
        return Math.min(height, tabHeight);
    }

    @Override
    public int getWidth(int tabWidth) {
        return tabWidth;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
