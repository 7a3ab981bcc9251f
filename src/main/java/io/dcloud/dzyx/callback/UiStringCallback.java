/*
 * Forwards an OkHttp string request's stages to a ResponseListener on the thread that created this
 * object: start, progress, success and error are each posted through one Handler. parseResponse
 * reads the body once, posts onSuccess with it and returns it, and onResponse casts that result
 * back to String for the onContent hook.
 */
package io.dcloud.dzyx.callback;

import android.os.Handler;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class UiStringCallback extends com.zhy.http.okhttp.callback.StringCallback {

	/**
	 * new Handler() binds to the creating thread's Looper, so construct this on the UI thread for
	 * listener calls to land there.
	 */
	private Handler handler = new Handler();
	private boolean notified = true;
	private ResponseListener listener;

	public void onContent(String string) {
		
	}

	@Override
	public void onAfter() {
		super.onAfter();
	}

	public ResponseListener getListener() {
		return listener;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBefore(Request request) {
		super.onBefore(request);
		
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// listener is used here without a null check, so setListener must come before the
				// request starts.
				listener.onStart();
			}
		});
	
	}

	@Override
	public void inProgress(final float progress) {
		super.inProgress(progress);
		
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onProgress(progress);
			}
		});
	}

	public String parseResponse(Response response) throws IOException {

		final String content = response.body().string();
		
		handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				listener.onSuccess(content);
			}
		});
		
		return content;
	}

	@Override
	public void onError(Request request, Exception exception) {
		final Exception finalException = exception;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onError(finalException, finalException.toString());
				}
			}
		});
	}


	@Override
	public void onResponse(Object result) {
		String response = (String)result;
		onContent(response);
	}

	@Override
	public Object parseNetworkResponse(Response response) throws IOException {
		Object obj = parseResponse(response);
		return obj;
	}
}
