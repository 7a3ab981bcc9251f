// Stand-in for NineGridView's ImageInfo (kept under the name the app calls it by):
// a(String) sets the thumbnail URL, b(String) the big image URL, b() returns the big image URL.
package com.lzy.ninegrid;

public class b_2 {
    String thumbnailUrl;
    String bigImageUrl;

    public void a(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void b(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String b() {
        return bigImageUrl;
    }
}
