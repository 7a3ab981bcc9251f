/*
 * Lets a ViewPager show plain views and reuse them. destroyItem detaches a view and files it under
 * the type it was created with. instantiateItem takes the last filed view of the needed type and
 * hands it to getView as convertView. The active map carries each view's type from creation to
 * removal, and notifyDataSetChanged discards every filed view.
 */
package io.dcloud.dzyx.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 以 View 为页面的 PagerAdapter：移出的页面按类型回收，再作为 convertView 交给 getView 复用
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    // 回收的页面，按类型存放
    private SparseArray<List<View>> scrapViews = new SparseArray<List<View>>();
    // 正在显示的页面和它的类型
    private Map<View, Integer> activeViews = new IdentityHashMap<View, Integer>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        List<View> scrap = scrapViews.get(viewType);
        if (scrap != null && !scrap.isEmpty()) {
            // A view taken here leaves the pool, so one view is never handed out twice.
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        // The identity map matches views by reference, so views whose equals says they match still
        // get separate entries.
        activeViews.put(view, viewType);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer viewType = activeViews.remove(view);
        // A view this adapter did not record, or whose type lies outside 0..getViewTypeCount()-1,
        // is dropped instead of pooled.
        if (viewType == null || viewType < 0 || viewType >= getViewTypeCount()) {
            return;
        }
        List<View> scrap = scrapViews.get(viewType);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            scrapViews.put(viewType, scrap);
        }
        scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // 类型可能变了，回收的页面不再复用
        scrapViews.clear();
        super.notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
