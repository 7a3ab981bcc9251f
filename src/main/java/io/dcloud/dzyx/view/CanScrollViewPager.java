/*
 * A ViewPager whose touch swiping stays off until it is enabled. While canScroll is false, both
 * touch hooks return false, so drags are neither intercepted nor consumed and go to child or
 * parent views. IndicatorViewPagerController also reads isCanScroll to decide whether a tab click
 * animates the page change.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanScrollViewPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean canScroll = false;

    public CanScrollViewPager(Context context) {
        super(context);
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //只有允许滑动时才交给父类处理，否则不拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.canScroll) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.canScroll)
            return super.onTouchEvent(event);
        else
            return false;
    }
    public void toggleScroll(){
        canScroll = !canScroll;
    }
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }
}
