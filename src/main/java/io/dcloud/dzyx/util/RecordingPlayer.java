package io.dcloud.dzyx.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * 播放录音：the player, with its source already set, is prepared in the background and starts once
 * the source is ready, so a remote recording doesn't hold up the screen. A source that can't be
 * played ends in the failure toast.
 */
public class RecordingPlayer {

	/**
	 * segment is the recording's 1-based number, shown in the toast when playback starts.
	 */
	public static void play(final Context context, MediaPlayer player, final int segment) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				Toast.makeText(context, "正在播放第" + segment + "段录音", Toast.LENGTH_LONG).show();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		player.prepareAsync();
	}
}
