// Stand-in for the Umeng share SDK's UMWeb: a web link to share, with a title and
// a description.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "UMWeb[" + title + ", " + description + ", " + url + "]";
    }
}
