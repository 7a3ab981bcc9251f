// Stand-in for XRefreshView (huxq17): a container around one scrolling view. Dragging down while
// the content is at its top and releasing past a threshold refreshes (onRefresh(true)); dragging
// up at its bottom loads more (onLoadMore(false)) when pull-load is on and loading is not
// complete; with auto load-more the load starts as soon as the drag up begins there.
package com.andview.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XRefreshView extends FrameLayout {

    /**
     * Only two callbacks here; the library's listener also has callbacks such as onRelease and
     * onHeaderMove.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int threshold;
    private TextView header;
    private TextView footer;
    private SimpleXRefreshListener listener;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean loadComplete;
    private boolean refreshing;
    private boolean loading;
    private int pinnedTime = 1000;
    private float downX, downY;
    private int mode = NONE;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) header.setVisibility(GONE);
        }
    };

    private final Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            if (!loading) footer.setVisibility(GONE);
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = makeBar(context, Gravity.TOP);
        footer = makeBar(context, Gravity.BOTTOM);
    }

    /**
     * The bars are plain text overlays here; XRefreshView instead moves the content itself to
     * reveal its header and footer views.
     */
    private TextView makeBar(Context context, int gravity) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(Color.argb(230, 245, 245, 245));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(0, pad, 0, pad);
        bar.setVisibility(GONE);
        bar.setTag(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    // header and footer lie over the content; they are added after the content from XML
    private void addBars() {
        if (header.getParent() == null) {
            addView(header, (LayoutParams) header.getTag());
            addView(footer, (LayoutParams) footer.getTag());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addBars();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addBars();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        View content = content();
        if (content == null) return false;
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            int count = list.getChildCount();
            if (count == 0) return false;
            if (direction < 0) {
                return list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop();
            }
            return list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
        }
        return content.canScrollVertically(direction);
    }

    // decides from a move whether this view takes over the drag
    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (mode != NONE || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) return;
        if (dy > 0 && !refreshing && !canContentScroll(-1)) {
            mode = PULL_DOWN;
            handler.removeCallbacks(hideHeader);
            header.setText("下拉刷新");
            header.setVisibility(VISIBLE);
        } else if (dy < 0 && pullLoadEnable && !loadComplete && !loading && !canContentScroll(1)) {
            if (autoLoadMore) {
                startLoadMore();
            } else {
                mode = PULL_UP;
                footer.setText("上拉加载更多");
                footer.setVisibility(VISIBLE);
            }
        } else if (dy < 0 && pullLoadEnable && loadComplete && !canContentScroll(1)) {
            showComplete();
        }
    }

    private void showComplete() {
        footer.setText("已经全部加载完毕");
        footer.setVisibility(VISIBLE);
        handler.removeCallbacks(hideFooter);
        handler.postDelayed(hideFooter, pinnedTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
        }
        return mode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                mode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mode == PULL_DOWN) {
                    header.setText(dy >= threshold ? "松开刷新" : "下拉刷新");
                } else if (mode == PULL_UP) {
                    footer.setText(-dy >= threshold ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == PULL_DOWN) {
                    if (released && dy >= threshold) {
                        startRefreshing();
                    } else {
                        header.setVisibility(GONE);
                    }
                } else if (mode == PULL_UP) {
                    if (released && -dy >= threshold) {
                        startLoadMore();
                    } else {
                        footer.setVisibility(GONE);
                    }
                }
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefreshing() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(true);
    }

    private void startLoadMore() {
        loading = true;
        handler.removeCallbacks(hideFooter);
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
        if (listener != null) listener.onLoadMore(false);
    }

    public void stopRefresh() {
        if (!refreshing) return;
        refreshing = false;
        header.setText("刷新完成");
        handler.removeCallbacks(hideHeader);
        handler.postDelayed(hideHeader, pinnedTime);
    }

    public void stopLoadMore() {
        loading = false;
        if (!loadComplete) footer.setVisibility(GONE);
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loading = false;
        if (complete) {
            showComplete();
        } else {
            footer.setVisibility(GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        // Here auto loading still waits for an upward drag at the bottom; in XRefreshView it
        // starts once the content is scrolled to its end.
        autoLoadMore = auto;
    }

    /** Horizontal drags always go to the content; only mostly vertical drags are taken here. */
    public void setMoveForHorizontal(boolean move) {
    }

    /** How long (ms) the finished-refresh header stays before hiding. */
    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }
}
