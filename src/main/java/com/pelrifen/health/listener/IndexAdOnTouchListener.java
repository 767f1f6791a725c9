/*
 * Drives an ImageSwitcher ad carousel: horizontal swipes longer than 80 pixels and a repeating
 * timer both step between AdImgVeiw items and refresh their focused or unfocused indicator
 * backgrounds. The timer thread never touches views; PayTask sends a message to a Handler made in
 * startPay, whose handleMessage calls next or prev. currentPosition is shared by touch handling,
 * the timer and that Handler, and auto-play follows the direction of the last step. startPay must
 * run before prev or next, since both write to payTask.
 */
package com.pelrifen.health.listener;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import com.pelrifen.health.R;
import com.pelrifen.health.view.AdImgVeiw;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页滑动
 */
public class IndexAdOnTouchListener implements View.OnTouchListener {
	// 起始位置x坐标
	private float downX;
	//imageswitcher控件
	private ImageSwitcher imageSwitcher;
	//广告List
	private List<AdImgVeiw> list = new ArrayList<AdImgVeiw>();
	
	private Application application;
	//当前显示在中央位置的
	private int currentPosition;
	
	private Timer timer;
	
	private PayTask payTask;

	private Handler handler;
	
	public IndexAdOnTouchListener(ImageSwitcher imageSwitcher,Application application) {
		this.imageSwitcher= imageSwitcher;
		this.application = application;
	}
	/**
	 * 添加广告
	 */
	public void addAdImg(AdImgVeiw img) {
		list.add(img);
        // The first ad added is shown at once and focused; later ads wait for navigation.
        if (list.size() == 1) {
    		img.setBackgroundResource(R.drawable.page_indicator_focused);
			img.display();
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			// With zero or one ad there is nothing to switch to, so the up event is not consumed.
			if(list == null || list.size() <= 1) {
				return false;
			}
			// Example: down at 100 and up at 200 gives +100, so prev; a drag of 80 or less either
			// way falls through unconsumed.
			if(upX - downX > 80) {
				prev();
				return true;
			}
			if(upX - downX < -80) {
				next();
				return true;
			}
			break;
		}
		return false;
	}
	
	public synchronized void prev() {
		// Wraps backward: with 3 ads, position 0 becomes 3 and the decrement below gives 2, the
		// last ad.
		if(currentPosition == 0) {
			currentPosition = list.size();
		}
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(application, R.anim.left_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(application, R.anim.right_out));
		currentPosition = --currentPosition;
		list.get(currentPosition % list.size()).display();
		setImageBackground(currentPosition);
		// Auto-play now goes backward: PayTask sends 0 and handleMessage calls prev.
		payTask.next = 0;
	}
	
	public synchronized void next() {
		// Wraps forward: with 3 ads, position 2 becomes -1 and the increment below gives 0.
		if(currentPosition == list.size() -1) {
			currentPosition = -1;
		}
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(application, R.anim.right_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(application, R.anim.lift_out));
		currentPosition = ++currentPosition;
		list.get(currentPosition).display();
		setImageBackground(currentPosition);
		payTask.next = 1;
	}
	
	/**
	 * 设置背景图片
	 */
	private void setImageBackground(int selectedPosition) {
		for (int i = 0; i < list.size(); i++) {
			//选中的图片
			if (i == selectedPosition) {
				list.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
			//非选中图片
			} else {
				list.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	public void startPay() {
		synchronized(this) {
			// The first call builds timer, task and Handler, firing after 2 s and then every 3 s;
			// later calls only resume a task paused by clearImage.
			if(timer == null) {
				timer = new Timer();
				payTask = new PayTask();
				timer.schedule(payTask, 2000,3000);
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						if(msg.what == 1) {
							next();
						} else {
							prev();
						}
						// Records the new position so the next tick sees no change and keeps
						// advancing.
						payTask.beforePosition = currentPosition;
					};
				};
			} else {
				payTask.clear =false;
			}
		}
	}
	
	public void stopPay() {
		synchronized(this) {
			if(timer != null) {
				// A cancelled Timer cannot be rescheduled, so it is nulled for startPay to build a
				// fresh one.
				timer.cancel();
				timer = null;
			}
		}
	}
	
	public void clearImage() {
		// Pauses PayTask and resets to slot 0; after clearing, the next addAdImg shows and focuses
		// the new first ad.
		if(list.size() > 0) {
			currentPosition = 0;
			if(payTask != null) {
				payTask.clear = true;
			}
			list.clear();
		}
	}
	
	public AdImgVeiw getCurrAd() {
		if(list.size() > 0) {
			return list.get(currentPosition);
		}
		return null;
	}

	public void setDownX(float downX) {
		this.downX = downX;
	}

	class PayTask extends TimerTask{
		public boolean clear;
		private int beforePosition;
		private int next = 1;//1 下一张   0 上一张
		@Override
		public void run() {
			// Paused by clearImage until startPay resets clear.
			if(clear) {
				return;
			}
			// The position moved since the last check, for example by a swipe, so this tick only
			// records it and the user gets a full period before auto-advance.
			if(beforePosition != currentPosition) {
				beforePosition = currentPosition;
				return;
			}
			Message msg = new Message();
			// 1 means next and 0 means prev, matching handleMessage's check.
			msg.what = next;
			handler.sendMessage(msg);
		}
	}
}
