/*
 * Counts touch-downs and lets the first posted check decide the gesture, 300 ms after the first
 * tap, from the count reached by then. It then removes every later check and resets the count.
 */
package com.dravivia.doorbell.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * MultiTapListener用来侦听视图的多击事件，通过TapCallback接口回调函数提供侦听事件的处理。
 * 
 * 按下后延迟一段时间，再根据按下次数决定是单击、双击还是三击事件。
 */
public class MultiTapListener implements View.OnTouchListener {

	/**
	 * This is static, so every instance uses the same window.
	 */
	private static int tapIntervalMs = 300;
	private TapCallback callback;
	private Handler handler;
	private int tapCount = 0;

	public interface TapCallback {
		void onDoubleTap();

		void onSingleTap();

		void onTripleTap();
	}

	public MultiTapListener(TapCallback callback) {
		this.callback = callback;
		// A Handler built without arguments uses the constructing thread's looper, so the checks
		// and callbacks run on that thread.
		this.handler = new Handler();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// 只有当按下时才生效
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// 计数器 + 1
			tapCount++;

			// 延迟判定时间
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// For taps at 0 and 200 ms, the first check runs at 300 ms with count 2, calls
					// onDoubleTap and removes the 200 ms check. Four or more taps call nothing.
					if (tapCount == 1) {
						callback.onSingleTap();
					} else if (tapCount == 2) {
						callback.onDoubleTap();
					} else if (tapCount == 3) {
						callback.onTripleTap();
					}

					// 移除延迟队列的Runnable并清空计数器
					handler.removeCallbacksAndMessages(null);
					tapCount = 0;

				}
			}, tapIntervalMs);
		}

		// Returning false leaves the touch unconsumed, so the view still gets its other touch
		// handling.
		return false;
	}
}
