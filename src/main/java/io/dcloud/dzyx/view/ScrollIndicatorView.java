/*
 * Horizontal tab strip whose tabs come from the adapter through rebuildTabs and sit in one
 * LinearLayout child. Selection changes through tab clicks and setCurrentItem, and ViewPager
 * progress arrives through onPageScrolled and onPageScrollStateChanged. pageScrollState,
 * scrollPosition and scrollOffset decide how dispatchDraw places the bar: while a page moves, the
 * bar and the transition percentages follow the drag, and once the pager is idle both snap back to
 * currentItem.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import io.dcloud.dzyx.indicator.Indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标签栏：标签来自 IndicatorAdapter.getView，点击切换选中项，
 * 底部用 Indicator 画滚动条，跟随 ViewPager 的滑动移动并做标签渐变。
 */
public class ScrollIndicatorView extends HorizontalScrollView implements IndicatorView {

    private LinearLayout tabLayout;
    private List<View> tabViews = new ArrayList<View>();
    private IndicatorAdapter adapter;
    private Indicator scrollBar;
    private OnItemSelectListener onItemSelectListener;
    private OnTransitionListener onTransitionListener;
    private OnIndicatorItemClickListener onIndicatorItemClickListener;
    private boolean itemClickable = true;
    private int currentItem = 0;
    /**
     * currentItem starts at 0 even with no tabs; preSelectItem stays -1 until the selection first
     * changes.
     */
    private int preSelectItem = -1;
    // ViewPager 的滑动状态和进度
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private int scrollPosition = 0;
    private float scrollOffset = 0;

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChange() {
            rebuildTabs();
        }
    };

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        // 标签不够宽时铺满并居中
        setFillViewport(true);
        tabLayout = new LinearLayout(getContext());
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER);
        // WRAP_CONTENT lets the row grow wider than the view and scroll; fillViewport stretches it
        // to at least the view width, where CENTER gravity centres the tabs.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        rebuildTabs();
    }

    /**
     * 重新向 adapter 取标签，旧的标签作为 convertView 复用
     */
    private void rebuildTabs() {
        List<View> oldViews = new ArrayList<View>(tabViews);
        tabLayout.removeAllViews();
        tabViews.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Tab i from the previous build is offered as convertView for position i; the adapter
            // decides whether to reuse it.
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            View tab = adapter.getView(i, convertView, tabLayout);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(v, position);
                }
            });
            if (tab.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                tabLayout.addView(tab);
            } else {
                tabLayout.addView(tab, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabViews.add(tab);
        }
        // If the data shrank, e.g. from 5 tabs to 3 with currentItem 4, the selection moves to the
        // last tab, 2; an empty adapter gives 0.
        if (currentItem >= count) {
            currentItem = count > 0 ? count - 1 : 0;
        }
        updateSelection();
        invalidate();
    }

    private void onTabClick(View v, int position) {
        // The click listener may veto first, then setItemClickable(false) blocks; only after both
        // does the selection change, and OnItemSelectListener gets the old currentItem as
        // preSelect.
        if (onIndicatorItemClickListener != null && onIndicatorItemClickListener.onItemClick(v, position)) {
            return;
        }
        if (!itemClickable) {
            return;
        }
        int preSelect = currentItem;
        setCurrentItem(position, true);
        if (onItemSelectListener != null) {
            onItemSelectListener.onItemSelected(v, position, preSelect);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = tabViews.size();
        if (count > 0 && adapter != null && adapter.isLoop()) {
            // With loop on and 4 tabs, item 9 becomes 1; a negative item stays negative and is
            // rejected below.
            item = item % count;
        }
        if (item < 0 || item >= count) {
            return;
        }
        if (item != currentItem) {
            preSelectItem = currentItem;
            currentItem = item;
        }
        // While the pager is dragging or settling only the selected flags change; tinting is left
        // to onPageScrolled and to the return to idle.
        if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            updateSelection();
        } else {
            for (int i = 0; i < count; i++) {
                tabViews.get(i).setSelected(i == currentItem);
            }
        }
        // 把选中的标签滚到中间
        View tab = tabViews.get(item);
        // The tab's centre in content coordinates minus half the visible width; with the row at
        // left 0, a tab at 600 with width 100 in a 400 px view gives 650-200 = 450.
        // HorizontalScrollView clamps values past either end.
        int x = tabLayout.getLeft() + tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
        if (anim) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
        invalidate();
    }

    /**
     * 按当前选中项设置标签的选中状态和渐变
     */
    private void updateSelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i, i == currentItem ? 1 : 0);
            }
        }
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public void setItemClickable(boolean clickable) {
        this.itemClickable = clickable;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
        updateSelection();
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        this.onIndicatorItemClickListener = listener;
    }

    @Override
    public OnIndicatorItemClickListener getOnIndicatorItemClickListener() {
        return onIndicatorItemClickListener;
    }

    @Override
    public void setScrollBar(Indicator scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = tabViews.size();
        if (count == 0) {
            return;
        }
        // Folds looped pager positions into tab range, e.g. position 5 with 3 tabs becomes 2.
        position = position % count;
        scrollPosition = position;
        scrollOffset = positionOffset;
        // 当前页按 1-offset、下一页按 offset 渐变，其余为未选中
        if (onTransitionListener != null) {
            int next = (position + 1) % count;
            for (int i = 0; i < count; i++) {
                float percent = 0;
                if (i == position) {
                    percent = 1 - positionOffset;
                } else if (i == next && positionOffset > 0) {
                    percent = positionOffset;
                }
                onTransitionListener.onTransition(tabViews.get(i), i, percent);
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Once the pager settles, progress resets to the selected tab and every tab gets an
            // exact 1 or 0, clearing any fractional tint left by the drag.
            scrollPosition = currentItem;
            scrollOffset = 0;
            updateSelection();
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = tabViews.size();
        if (scrollBar == null || count == 0) {
            return;
        }
        int position = currentItem;
        float offset = 0;
        if (pageScrollState != ViewPager.SCROLL_STATE_IDLE) {
            position = scrollPosition;
            offset = scrollOffset;
        }
        View tab = tabViews.get(position);
        float left = tabLayout.getLeft() + tab.getLeft();
        float width = tab.getWidth();
        // 滑动中：位置和宽度在当前标签和下一个标签之间插值
        if (offset > 0 && position + 1 < count) {
            // Tab 2 at left 200 with width 100, tab 3 at 300 with width 140 and offset 0.5 give
            // left 250 and width 120; on the last tab there is no neighbour, so the bar does not
            // move.
            View next = tabViews.get(position + 1);
            left += (next.getLeft() - tab.getLeft()) * offset;
            width += (next.getWidth() - tab.getWidth()) * offset;
        }
        // The Indicator picks its own size from the tab size; the bar is centred on the
        // interpolated span and its bottom sits on the bottom padding edge.
        int barWidth = scrollBar.getWidth((int) width);
        int barHeight = scrollBar.getHeight(tab.getHeight());
        int barLeft = (int) (left + (width - barWidth) / 2);
        int bottom = getHeight() - getPaddingBottom();
        scrollBar.draw(canvas, barLeft, bottom - barHeight, barLeft + barWidth, bottom);
    }
}
