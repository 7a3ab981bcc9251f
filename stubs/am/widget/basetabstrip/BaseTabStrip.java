// Stand-in for AlexMofer's BaseTabStrip: a horizontal row of tabs bound to a ViewPager. Tapping a
// tab selects its page; a page change moves the selection. The item listener hears a tap on another
// tab, a tap on the selected tab and a double tap.
package am.widget.basetabstrip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseTabStrip extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSelectedClick(int position);

        void onDoubleClick(int position);
    }

    private static final long DOUBLE_TAP_MS = 300;
    private ViewPager pager;
    private OnItemClickListener clickListener;
    private int lastTapPosition = -1;
    private long lastTapTime;
    private final DataSetObserver pagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTabs();
        }
    };

    public BaseTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Binds the strip to the pager. */
    public void bindViewPager(ViewPager viewPager) {
        pager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(pagerObserver);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        rebuildTabs();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    protected int getItemCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    protected CharSequence getItemText(int position) {
        return pager.getAdapter().getPageTitle(position);
    }

    protected int getCurrentItem() {
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /** Recreates the tab views: one child view per page. */
    protected void rebuildTabs() {
        removeAllViews();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = createTab(position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateSelection(getCurrentItem());
    }

    private void performTabClick(int position) {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_MS;
        lastTapPosition = doubleTap ? -1 : position;
        lastTapTime = now;
        if (position != getCurrentItem()) {
            pager.setCurrentItem(position, false);
            if (clickListener != null) clickListener.onItemClick(position);
        } else if (clickListener != null) {
            if (doubleTap) {
                clickListener.onDoubleClick(position);
            } else {
                clickListener.onSelectedClick(position);
            }
        }
    }

    /** The view of tab i (null outside the range). */
    public View getTabAt(int position) {
        return getChildAt(position);
    }

    protected abstract View createTab(int position);

    protected abstract void updateSelection(int selected);
}
