/*
 * Drives a button from a CountDownTimer: the view's text is saved at construction, and the tick
 * and finish callbacks below switch between the countdown and that saved text.
 */
package com.pelrifen.health.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮倒计时：计时中不可点击，结束后恢复
 */
public class CountDownTimerUtils extends CountDownTimer {

	private TextView view;
	private CharSequence text;

	public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		this.text = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		// Integer division floors the value, so 59999 ms left shows 59.
		view.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		view.setText(text);
		view.setEnabled(true);
	}
}
