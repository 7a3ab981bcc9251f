// Stand-in for AgentWeb's JsEntraceAccess: calls a JavaScript function of the page.
// quickCallJs(fn, args...) passes each argument as a string literal;
// quickCallJs(fn) passes none. Calls from other threads are moved to the main thread.
package com.just.library;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Builds a call such as f('a','b'), with quote() escaping backslashes, quotes and line breaks,
 * then runs it with evaluateJavascript on API 19 and up, or else as a javascript: URL.
 */
public class JsEntraceAccess {
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    JsEntraceAccess(WebView webView) {
        this.webView = webView;
    }

    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) js.append(',');
                js.append(quote(params[i]));
            }
        }
        call(js.append(')').toString());
    }

    public void quickCallJs(String method) {
        call(method + "()");
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.append('\'').toString();
    }

    private void call(final String js) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    call(js);
                }
            });
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }
}
