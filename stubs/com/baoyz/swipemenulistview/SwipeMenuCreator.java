// Stand-in for SwipeMenuListView's SwipeMenuCreator (kept under the name the app calls it by):
// a(c_2) fills a row's menu.
package com.baoyz.swipemenulistview;

public interface e {
    void a(c_2 menu);
}
