// Stand-in for NineGridView's NineGridViewAdapter (kept under the name the app calls it by):
// holds the images; a(Context, NineGridView, int, List) is called when image #index is tapped.
package com.lzy.ninegrid;

import android.content.Context;

import java.util.List;

public class c_2 {
    List<b_2> imageInfo;

    public c_2(Context context, List<b_2> imageInfo) {
        this.imageInfo = imageInfo;
    }

    protected void a(Context context, NineGridView nineGridView, int index, List<b_2> imageInfo) {
    }
}
