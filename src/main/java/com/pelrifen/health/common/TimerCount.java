/*
 * Takes duration, interval and view in that order and forwards them, reordered, to the superclass
 * constructor.
 */
package com.pelrifen.health.common;

import android.widget.TextView;

import com.pelrifen.health.utils.CountDownTimerUtils;

/**
 * 获取验证码倒计时（参数顺序：时长，间隔，按钮）
 */
public class TimerCount extends CountDownTimerUtils {

	public TimerCount(long millisInFuture, long countDownInterval, TextView view) {
		super(view, millisInFuture, countDownInterval);
	}
}
