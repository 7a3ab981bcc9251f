/*
 * Delays a subclass's loadData call until the fragment is shown to the user. setUserVisibleHint
 * stores the visibility and calls onVisible at once only if a view already exists; if not,
 * onActivityCreated uses the stored flag to call it later. Hiding the fragment calls onInvisible,
 * which does nothing unless a subclass overrides it.
 */
package io.dcloud.dzyx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * fragment懒加载
 */
public abstract class LazyFragment extends Fragment {

    /**
     * isVisibleToUser表示fragment对用户是否可见
     */
    protected boolean isVisibleToUser;

    protected abstract void loadData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            if (getView() != null) {
                onVisible();
            }
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    protected void onVisible() {
        loadData();
    }

    protected void onInvisible() {}
}
