package com.dalvirix.mainModuels;

import android.view.View;

/**
 * Callback fired repeatedly while a button is held down.
 */
public interface RepeatListener {
	/**
	 * Used for a callback from a button repeatedly pressed.
	 * @param view The button view
	 * @param duration The duration (ms) of how long the button has been held
	 * @param repeatcount The number times the button was 'clicked'
	 */
	public void onRepeat(View view, long duration, int repeatcount);
}
