package io.dcloud.dzyx.callback;

import android.os.Handler;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The Handler binds to the Looper of the thread that creates this object, so every listener call
 * runs on that thread.
 */
public class UiStringCallback extends com.g.a.a.b.b_2 {

	private Handler handler = new Handler();
	private boolean notified = true;
	private ResponseListener listener;

	public void onContent(String string) {
		
	}

	@Override
	public void a() {
		super.a();
	}

	public ResponseListener getListener() {
		return listener;
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void a(Request request) {
		super.a(request);
		
		// The listener must be set before the request starts; only the error path checks it for
		// null.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onStart();
			}
		});
	
	}

	@Override
	public void a(final float progress) {
		super.a(progress);
		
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
	public void a(Request request, Exception exception) {
		// Copied into a final local so the anonymous Runnable can read it; the message passed on
		// is its toString().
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
	public void a(Object result) {
		String response = (String)result;
		onContent(response);
	}

	@Override
	public Object b(Response response) throws IOException {
		Object obj = parseResponse(response);
		return obj;
	}
}
