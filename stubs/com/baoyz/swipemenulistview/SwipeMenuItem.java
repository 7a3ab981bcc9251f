// Stand-in for SwipeMenuListView's SwipeMenuItem (kept under the name the app calls it by):
// b(Drawable) background, g(int) width in px, a(String) title, b(int) title size in sp, c(int) title colour.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class f {
    Drawable background;
    int width;
    String title;
    int titleSize = 14;
    int titleColor = 0xff000000;

    public f(Context context) {
    }

    public void b(Drawable background) {
        this.background = background;
    }

    public void g(int width) {
        this.width = width;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(int titleSize) {
        this.titleSize = titleSize;
    }

    public void c(int titleColor) {
        this.titleColor = titleColor;
    }
}
