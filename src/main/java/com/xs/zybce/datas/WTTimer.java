/*
 * Posts a check on the main looper, from whatever thread calls it, that cancels the given dialog
 * if it is still showing 30 s later.
 */
package com.xs.zybce.datas;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes a progress dialog that is still showing after TIMEOUT, so a reply that never comes does
 * not leave the non-cancelable dialog on screen.
 */
public class WTTimer {
	private static final long TIMEOUT = 30000;

	public void setTimerTick(final ProgressDialog dialog) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, TIMEOUT);
	}
}
