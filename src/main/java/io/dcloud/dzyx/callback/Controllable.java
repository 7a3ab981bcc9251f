/*
 * Start/stop contract whose implementers also report running and paused state.
 */
package io.dcloud.dzyx.callback;

public interface Controllable {
	public void start();
	public void stop();
	public boolean isRunning();
	public boolean isPaused();
}
