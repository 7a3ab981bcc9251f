/*
 * Keeps an IndicatorView and a ViewPager in step in both directions: selecting an indicator item
 * moves the pager, and each page selection, scroll offset and scroll state from the pager is
 * forwarded to the indicator. An AdapterHolder supplies both sides at once, a PagerAdapter for the
 * pages and an IndicatorAdapter for the tab items, and notifyChanged refreshes both. The two loop
 * adapters report a very large page count and map pager positions back onto the real items with a
 * modulo, so pages repeat while the indicator counts each real item once. Until setAdapterHolder
 * is called, refresh does nothing.
 */
package io.dcloud.dzyx.view;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.dzyx.adapter.FragmentAdapter;
import io.dcloud.dzyx.adapter.RecyclingPagerAdapter;
import io.dcloud.dzyx.indicator.Indicator;

public class IndicatorViewPagerController {

    protected IndicatorView indicator;
    protected ViewPager viewPager;
    /**
     * Optional; while it is null, page changes are not reported any further.
     */
    protected OnSelectionChangeListener selectionListener;
    private AdapterHolder adapterHolder;
    /**
     * Animation flag for indicator-driven page changes. It is ignored when the pager is a
     * CanScrollViewPager.
     */
    private boolean smoothScroll = true;

    /**
     * if t is true, pager will scroll smoothly when indicator changed, otherwise no animations
     */
    public void setSmoothScroll(boolean t) {
        this.smoothScroll = t;
    }

    /**
     * @param indicator         indicator view
     * @param viewPager         viewPager
     * @param isScrollOfIndicat if click the indicator,is can scroll
     */
    public IndicatorViewPagerController(IndicatorView indicator, ViewPager viewPager, boolean isScrollOfIndicat) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        // The flag only goes to the indicator's setItemClickable; both listener bindings below
        // happen either way.
        indicator.setItemClickable(isScrollOfIndicat);
        bindIndicatorEvents();
        bindPagerEvents();
    }

    /**
     * @param indicator indicator view
     * @param viewPager viewPager
     */
    public IndicatorViewPagerController(IndicatorView indicator, ViewPager viewPager) {
        // Indicator items are clickable by default.
        this(indicator, viewPager, true);
    }

    protected void bindIndicatorEvents() {
        indicator.setOnItemSelectListener(new IndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(View itemView, int position, int preSelectItem) {
                // For a CanScrollViewPager, the animation follows its swipe flag, so a pager with
                // swiping off jumps straight to the page and the smoothScroll field has no effect.
                if (viewPager instanceof CanScrollViewPager) {
                    viewPager.setCurrentItem(position, ((CanScrollViewPager) viewPager).isCanScroll());
                    return;
                }
                viewPager.setCurrentItem(position, smoothScroll);
            }
        });
    }

    protected void bindPagerEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator moves before the listener runs, so the preSelectItem passed on is
                // read after this change.
                indicator.setCurrentItem(position, true);
                if (selectionListener != null)
                    selectionListener.onSelectionChanged(indicator.getPreSelectItem(), position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets are forwarded unchanged; with a loop adapter, position is the raw pager
                // position, not the real one.
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    public void setAdapterHolder(AdapterHolder adapterHolder) {
        this.adapterHolder = adapterHolder;
        // Both adapters come from the same holder, so pages and tab items share one data source,
        // and replacing the holder replaces both.
        viewPager.setAdapter(adapterHolder.getPagerAdapter());
        indicator.setAdapter(adapterHolder.getItemProvider());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        // Both views are set directly, and the indicator uses the caller's smooth flag rather than
        // the true that the page listener passes.
        indicator.setCurrentItem(item, smoothScroll);
    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setOnTransitionListener(IndicatorView.OnTransitionListener onTransitionListener) {
        indicator.setOnTransitionListener(onTransitionListener);
    }

    public void setScrollBar(Indicator scrollBar) {
        indicator.setScrollBar(scrollBar);
    }

    public void setOnIndicatorItemClickListener(IndicatorView.OnIndicatorItemClickListener listener) {
        indicator.setOnIndicatorItemClickListener(listener);
    }

    public IndicatorView.OnIndicatorItemClickListener getOnIndicatorItemClickListener() {
        return indicator.getOnIndicatorItemClickListener();
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setPageMargin(int marginPixels) {
        viewPager.setPageMargin(marginPixels);
    }

    public void setPageMarginDrawable(Drawable d) {
        viewPager.setPageMarginDrawable(d);
    }

    public void setPageMarginDrawableId(int resId) {
        viewPager.setPageMarginDrawable(resId);
    }

    public int getPreSelectItem() {
        return indicator.getPreSelectItem();
    }

    public int getCurrentItem() {
        // Read from the indicator, not from the pager.
        return indicator.getCurrentItem();
    }

    public AdapterHolder getAdapterHolder() {
        return adapterHolder;
    }

    public OnSelectionChangeListener getSelectionListener() {
        return selectionListener;
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void refresh() {
        if (adapterHolder != null) {
            adapterHolder.notifyChanged();
        }
    }

    /**
     * Holder for fragment pages. One FragmentAdapter creates the pages through createFragment
     * using the real position. An inline indicator adapter reports the real count and hands item
     * views to getView.
     */
    public static abstract class FragmentLoopAdapter extends BaseLoopAdapter {
        private FragmentAdapter adapter;
        private boolean loop;
        /**
         * Reports the real count from getCount2, never the looped count. Its own loop flag is set
         * through setLoopEnabled.
         */
        private IndicatorView.IndicatorAdapter itemProvider = new IndicatorView.IndicatorAdapter() {
            @Override
            public int getCount() {
                return getCount2();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return FragmentLoopAdapter.this.getView(position, convertView, parent);
            }
        };

        public FragmentLoopAdapter(FragmentManager fm) {
            adapter = new FragmentAdapter(fm) {
                @Override
                public Fragment getItem(int position) {
                    // Pager positions are reduced to real ones before a fragment is created; for
                    // example, with 3 items, pager position 7 gives createFragment(1).
                    return createFragment(toRealPosition(position));
                }

                // when looping, a near-endless page count is reported
                @Override
                public int getCount() {
                    // An empty data set reports zero even when looping, and with looping off the
                    // count is exactly getCount2().
                    return getCount2() == 0 ? 0 : loop ? 2147483547 : getCount2();
                }

                @Override
                public float getPageWidth(int position) {
                    return getPageWidth2(toRealPosition(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    return getItemPosition2(object);
                }
            };
        }

        @Override
        public abstract int getCount2();

        @Override
        int toRealPosition(int position) {
            return position % getCount2();
        }

        @Override
        void setLoopEnabled(boolean enabled) {
            // Only stores the flag, which getCount reads the next time the pager asks; the
            // indicator adapter is told separately.
            loop = enabled;
            itemProvider.setLoopEnabled(enabled);
        }

        public abstract Fragment createFragment(int position);

        public Fragment getFragmentAt(int position) {
            // Passes the position on as given, without toRealPosition.
            return adapter.getFragment(position);
        }

        public Fragment getPrimaryFragment() {
            return adapter.getCurrentFragment();
        }

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public float getPageWidth2(int position) {
            return 1f;
        }

        public int getItemPosition2(Object object) {
            // -1 is PagerAdapter.POSITION_UNCHANGED, so by default notifyChanged keeps existing
            // pages instead of recreating them.
            return -1;
        }

        /**
         * Refreshes the tab items first, then the pages; both read getCount2, so they see the same
         * new count.
         */
        @Override
        public void notifyChanged() {
            itemProvider.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return adapter;
        }

        @Override
        public IndicatorView.IndicatorAdapter getItemProvider() {
            return itemProvider;
        }
    }

    /**
     * Holder for view pages. Pages come from getViewAt through a RecyclingPagerAdapter using the
     * real position, while indicator items come from getView, so the two views have separate
     * hooks.
     */
    public static abstract class ViewLoopAdapter extends BaseLoopAdapter {
        private RecyclingPagerAdapter adapter;
        private IndicatorView.IndicatorAdapter itemProvider;
        private boolean loop;

        public ViewLoopAdapter() {
            this.adapter = new RecyclingPagerAdapter() {
                // when looping, a near-endless page count is reported
                @Override
                public int getCount() {
                    return getCount2() == 0 ? 0 : loop ? 2147483547 : getCount2();
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup container) {
                    // getViewAt receives the real position; for example, pager position 10 with 4
                    // items gives 2.
                    return ViewLoopAdapter.this.getViewAt(toRealPosition(position),
                            convertView, container);
                }

                @Override
                public float getPageWidth(int position) {
                    return getPageWidth3(toRealPosition(position));
                }

                @Override
                public int getItemPosition(Object object) {
                    return getItemPosition3(object);
                }

                @Override
                public int getItemViewType(int position) {
                    // View types are also looked up by real position, so every repeat of an item
                    // reports the same type.
                    return ViewLoopAdapter.this.getItemViewType(toRealPosition(position));
                }

                @Override
                public int getViewTypeCount() {
                    return ViewLoopAdapter.this.getViewCount();
                }
            };

            itemProvider = new IndicatorView.IndicatorAdapter() {
                @Override
                public int getCount() {
                    return getCount2();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return ViewLoopAdapter.this.getView(position, convertView, parent);
                }
            };

        }

        @Override
        public abstract int getCount2();

        @Override
        int toRealPosition(int position) {
            // An empty data set maps every position to 0 without taking the modulo.
            return getCount2() == 0 ? 0 : position % getCount2();
        }

        @Override
        void setLoopEnabled(boolean enabled) {
            loop = enabled;
            itemProvider.setLoopEnabled(enabled);
        }

        public float getPageWidth3(int position) {
            return 1f;
        }

        public int getItemPosition3(Object object) {
            // -1 is PagerAdapter.POSITION_UNCHANGED, so existing page views are kept on
            // notifyChanged unless a subclass overrides this.
            return -1;
        }

        public abstract View getViewAt(int position, View convertView, ViewGroup container);

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * The default of one view type matches the default type 0 from getItemViewType.
         */
        public int getViewCount() {
            return 1;
        }

        @Override
        public void notifyChanged() {
            itemProvider.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }

        @Override
        public PagerAdapter getPagerAdapter() {
            return adapter;
        }

        @Override
        public IndicatorView.IndicatorAdapter getItemProvider() {
            return itemProvider;
        }
    }

    /**
     * Package-private hooks shared by both loop adapters: the real count, the mapping of pager
     * positions, and the loop switch.
     */
    abstract static class BaseLoopAdapter implements AdapterHolder {
        abstract int getCount2();

        abstract int toRealPosition(int position);

        abstract void setLoopEnabled(boolean enabled);
    }

    /**
     * Pairs the page adapter with the indicator's item adapter, so the controller can install and
     * refresh both together.
     */
    public interface AdapterHolder {
        PagerAdapter getPagerAdapter();

        IndicatorView.IndicatorAdapter getItemProvider();

        void notifyChanged();
    }

    /**
     * preSelection is read from the indicator right after it has moved to curSelection.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int preSelection, int curSelection);
    }

}
