// Stand-in for okhttputils' StringCallback: the request's callbacks; parseNetworkResponse reads
// the body as a String.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class StringCallback {

    public void onAfter() {
    }

    public void onBefore(Request request) {
    }

    public void inProgress(float progress) {
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(Object response);

    public Object parseNetworkResponse(Response response) throws IOException {
        return response.body().string();
    }
}
