/*
 * Implements the tab transition callback by blending a TextView's color, and optionally its size,
 * between the unselected and selected values by the given fraction. The setters return the builder
 * so calls can be chained. Each onTransition call applies mixColor to the color and a linear blend
 * to the size.
 */
package io.dcloud.dzyx.transition;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import io.dcloud.dzyx.view.IndicatorView;

/**
 * 标签文字的渐变：按选中程度在两种颜色、两种字号（sp）之间过渡。
 * 用法：new ColorTransitionBuilder().setColor(选中色, 未选中色).setSize(选中字号, 未选中字号)
 */
public class ColorTransitionBuilder implements IndicatorView.OnTransitionListener {

    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    /**
     * -1 marks the size as unset; calling setSize with positive values turns size blending on.
     */
    private float selectSize = -1;
    private float unSelectSize = -1;

    public ColorTransitionBuilder setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public ColorTransitionBuilder setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        // Tabs that are not TextViews are left unchanged.
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setTextColor(mixColor(unSelectColor, selectColor, selectPercent));
        // 没有设置字号时保留布局里的字号
        if (selectSize > 0 && unSelectSize > 0) {
            // setTextSize without a unit uses sp. Example: unselected 14, selected 18 and percent
            // 0.25 give 14 + 4 * 0.25 = 15.
            textView.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    /**
     * 按 percent 在两种颜色之间取色（各通道线性插值）
     */
    private int mixColor(int from, int to, float percent) {
        // Example: GRAY (0xFF888888) to BLACK at 0.5 gives 136 + (0 - 136) * 0.5 = 68 for red,
        // green and blue, so the result is 0xFF444444. The int cast truncates any fractions.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * percent);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * percent);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * percent);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * percent);
        return Color.argb(a, r, g, b);
    }
}
