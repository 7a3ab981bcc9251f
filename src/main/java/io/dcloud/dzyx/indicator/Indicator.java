package io.dcloud.dzyx.indicator;

import android.graphics.Canvas;

/**
 * 标签栏下方的滚动条
 */
public interface Indicator {

    /**
     * 滚动条高度（像素），tabHeight 为标签的高度
     */
    int getHeight(int tabHeight);

    /**
     * 滚动条宽度（像素），tabWidth 为标签的宽度
     */
    int getWidth(int tabWidth);

    /**
     * 在给定的矩形里画出滚动条
     */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
