// Stand-in for NineGridView's ImageInfo: the thumbnail and big image URLs of one image.
package com.lzy.ninegrid;

public class ImageInfo {
    String thumbnailUrl;
    String bigImageUrl;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }
}
