/*
 * Callbacks for a request: start, progress, an error with message, or success text.
 */
package io.dcloud.dzyx.callback;

/**
 * Network response listener. 
 *
 */
public interface ResponseListener {
	public void onStart();
	public void onProgress(float percent);
	public void onError(Exception exception, String message);
	public void onSuccess(String content);
}
