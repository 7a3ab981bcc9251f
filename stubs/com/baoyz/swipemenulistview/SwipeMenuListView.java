// Stand-in for SwipeMenuListView (baoyz): a ListView whose rows get a menu from the creator.
// Swiping a row in the set direction shows its menu buttons at the row's end (swiping back or
// touching another row hides it); tapping a button calls the menu-item listener and closes the
// menu unless the listener returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each adapter row is wrapped in a horizontal Row that holds the app's view, followed by menu
 * buttons built once from the creator and kept GONE. openPosition names the single open row, and
 * updateRows or getView makes only that row's menu visible. Data changes and setAdapter clear
 * openPosition. trackSwipe claims a gesture at the first move past the touch slop that is more
 * horizontal than vertical, then cancels the list's own scrolling and clicks for the rest of it. A
 * recycled Row keeps its first menu, so a creator set later reaches only rows that have no menu
 * yet.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    /** Return true to keep the menu open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        if (getAdapter() instanceof MenuAdapter) {
            ((MenuAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Shows the menu of the row at this position (hiding any other). */
    public void smoothOpenMenu(int position) {
        // Opening here only records the position and redraws the visible rows, so onSwipeStart and
        // onSwipeEnd fire back to back with nothing in between, unlike the library, which slides
        // the row open with an animation.
        if (menuCreator == null || position < 0 || position >= getCount()) return;
        if (swipeListener != null) swipeListener.onSwipeStart(position);
        openPosition = position;
        updateRows();
        if (swipeListener != null) swipeListener.onSwipeEnd(position);
    }

    public void smoothCloseMenu() {
        if (openPosition == INVALID_POSITION) return;
        openPosition = INVALID_POSITION;
        updateRows();
    }

    private void updateRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                ((Row) child).showMenu(getFirstVisiblePosition() + i == openPosition);
            }
        }
    }

    // true while a horizontal swipe is being handled here
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    smoothCloseMenu();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swiping) return true;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (downPosition == INVALID_POSITION || menuCreator == null
                        || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                swiping = true;
                if (dx * direction < 0) {
                    smoothOpenMenu(downPosition);
                } else if (openPosition == downPosition) {
                    smoothCloseMenu();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = swiping;
                swiping = false;
                return was;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackSwipe(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = swiping;
        if (trackSwipe(ev) || wasSwiping) {
            if (!wasSwiping) {
                // the list stops its own scroll/click handling for this gesture
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    // one list row: the app's view, then the menu buttons (hidden until opened)
    private class Row extends LinearLayout {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void setContent(View view) {
            if (content == view) return;
            if (content != null) removeView(content);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            content = view;
            addView(view, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        void buildMenu() {
            if (menuView != null || menuCreator == null) return;
            menu = new SwipeMenu();
            menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(HORIZONTAL);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                if (item.background != null) button.setBackgroundDrawable(item.background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) smoothCloseMenu();
                    }
                });
                menuView.addView(button, new LayoutParams(item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void showMenu(boolean show) {
            if (menuView != null) menuView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    openPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    openPosition = INVALID_POSITION;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.setContent(inner.getView(position, row.content, parent));
            row.buildMenu();
            row.position = position;
            row.showMenu(position == openPosition);
            return row;
        }
    }
}
