// Stand-in for the Umeng share SDK's UMWeb: a web link to share. a(String) is the description,
// b(String) the title (the names the app calls them by).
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

    public void a(String description) {
        this.description = description;
    }

    public void b(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "UMWeb[" + title + ", " + description + ", " + url + "]";
    }
}
