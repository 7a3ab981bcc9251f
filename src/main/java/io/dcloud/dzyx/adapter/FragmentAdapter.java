/*
 * Extends the support library's fragment pager so callers can reach live page fragments.
 * instantiateItem records each fragment the pager creates or reattaches under its position.
 * setPrimaryItem records the one the pager makes primary, so both lookups reflect only what the
 * pager has already done.
 */
package io.dcloud.dzyx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentPagerAdapter，另外记下每个位置的 Fragment 和当前显示的 Fragment
 */
public abstract class FragmentAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private Fragment currentFragment;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment it finds by tag in the manager when there is one, so
        // after a restore the map holds the instance actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this again and again while scrolling; the field stays null until it
        // first picks a primary page.
        currentFragment = (Fragment) object;
    }

    /**
     * 某个位置的 Fragment，还没创建过时为 null
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * 当前显示的 Fragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
