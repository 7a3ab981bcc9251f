// Stand-in for okhttputils' StringCallback (kept under the name the app's UiStringCallback
// extends): a() after, a(Request) before, a(float) progress, a(Request, Exception) error,
// a(Object) response, b(Response) parses the body as a String.
package com.g.a.a.b;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class b_2 {

    public void a() {
    }

    public void a(Request request) {
    }

    public void a(float progress) {
    }

    public abstract void a(Request request, Exception e);

    public abstract void a(Object response);

    public Object b(Response response) throws IOException {
        return response.body().string();
    }
}
