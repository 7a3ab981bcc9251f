// Stand-in for SwipeMenuListView's SwipeMenu (kept under the name the app calls it by):
// the items of one row's menu; a(f) adds an item.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    final List<f> items = new ArrayList<f>();

    public void a(f item) {
        items.add(item);
    }
}
