package io.dcloud.dzyx.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时 (Button): shows the seconds left and is not clickable until it ends.
 */
public class ButtonCountDownTimer extends CountDownTimer {

	private Button button;

	public ButtonCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		button.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText("重新获取");
		button.setClickable(true);
	}

}
