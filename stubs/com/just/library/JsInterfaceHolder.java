// Stand-in for AgentWeb's JsInterfaceHolder: addJavaObject(name, object) makes the object's
// @JavascriptInterface methods reachable from the page as window.<name>.
package com.just.library;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
