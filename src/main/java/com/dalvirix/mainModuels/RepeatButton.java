package com.dalvirix.mainModuels;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

/**
 * An ImageButton that keeps calling its RepeatListener while it is held down.
 */
public class RepeatButton extends ImageButton {

	private static final long DEFAULT_INTERVAL = 100;

	private RepeatListener listener;
	private long interval = DEFAULT_INTERVAL;
	private long startTime;
	private int repeatCount;

	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			// Sliding off the button drops its pressed state, which ends the hold.
			if (listener == null || !isPressed()) {
				return;
			}
			repeatCount++;
			listener.onRepeat(RepeatButton.this,
					SystemClock.uptimeMillis() - startTime, repeatCount);
			postDelayed(this, interval);
		}
	};

	public RepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Once the button has been held for the long-press timeout, l is called every interval ms
	 * until it is released. An interval of 0 or less means 100 ms.
	 */
	public void setRepeatListener(RepeatListener l, long interval) {
		this.listener = l;
		this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stopRepeating();
				if (listener != null && isEnabled()) {
					startTime = SystemClock.uptimeMillis();
					postDelayed(repeater, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopRepeating();
				break;
			default:
				break;
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRepeating();
		super.onDetachedFromWindow();
	}

	private void stopRepeating() {
		removeCallbacks(repeater);
		repeatCount = 0;
	}
}
