package io.dcloud.dzyx.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时 (TextView): shows the seconds left and is not clickable until it ends.
 */
public class TextCountDownTimer extends CountDownTimer {

	private TextView textView;

	public TextCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		textView.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		textView.setText("重新获取");
		textView.setClickable(true);
	}

}
