/*
 * Contract between a tab strip and a ViewPager: the page callbacks feed scroll progress in,
 * setCurrentItem and the click listeners change the selection, and the nested IndicatorAdapter
 * supplies tab views and tells every registered DataSetObserver when its data changes so the strip
 * can rebuild.
 */
package io.dcloud.dzyx.view;

import android.view.View;
import android.view.ViewGroup;

import io.dcloud.dzyx.indicator.Indicator;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 标签栏（指示器）的接口：由 IndicatorAdapter 提供每个标签的 View，记录当前选中项，
 * 跟随 ViewPager 的滑动画滚动条并做标签的颜色/大小渐变。
 */
public interface IndicatorView {

    void setAdapter(IndicatorAdapter adapter);

    /**
     * 选中某一项，anim 为 true 时把标签栏平滑滚到该项
     */
    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    /**
     * 上一次选中的项，还没有切换过时为 -1
     */
    int getPreSelectItem();

    void setItemClickable(boolean clickable);

    void setOnItemSelectListener(OnItemSelectListener listener);

    void setOnTransitionListener(OnTransitionListener listener);

    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

    OnIndicatorItemClickListener getOnIndicatorItemClickListener();

    /**
     * 设置滚动条，null 表示不画
     */
    void setScrollBar(Indicator scrollBar);

    /**
     * 由 ViewPager 的滑动进度驱动滚动条和渐变
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    /**
     * 点击标签选中后回调
     */
    interface OnItemSelectListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /**
     * 标签渐变：selectPercent 为 1 表示完全选中，0 表示完全未选中
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /**
     * 点击标签时先回调，返回 true 表示拦截，不再切换
     */
    interface OnIndicatorItemClickListener {
        boolean onItemClick(View clickItemView, int position);
    }

    /**
     * 数据变化的监听，由标签栏注册
     */
    interface DataSetObserver {
        void onChange();
    }

    /**
     * 提供标签的数量和 View
     */
    abstract class IndicatorAdapter {
        /**
         * A LinkedHashSet keeps observers in registration order and ignores a second registration
         * of the same observer.
         */
        private Set<DataSetObserver> observers = new LinkedHashSet<DataSetObserver>();
        private boolean loop;

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public boolean isLoop() {
            return loop;
        }

        /**
         * 循环时 ViewPager 用的是虚拟位置，标签栏要先折回 0..getCount()-1
         */
        public void setLoopEnabled(boolean loop) {
            // Only stores the flag; ScrollIndicatorView reads it through isLoop and does the
            // folding itself.
            this.loop = loop;
        }

        public void notifyDataSetChanged() {
            // Iterating over a copy lets an observer register or unregister during onChange
            // without a ConcurrentModificationException; observers added during the loop are not
            // called this round.
            for (DataSetObserver observer : new LinkedHashSet<DataSetObserver>(observers)) {
                observer.onChange();
            }
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }
    }
}
