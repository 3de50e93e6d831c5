/*
 * Makes a view run a callback once per tap and repeatedly while it is held. A long press sets
 * mPressed and starts a chain of RptRunnable ticks that run the callback every REP_DELAY (50 ms),
 * each tick posting the next. The touch listener clears mPressed on release or cancel, so the
 * chain ends at its next tick.
 */
package com.xs.zybce.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RptUpdate extends Handler {
	private View mMsgHandleView;
	private boolean mPressed;
	private Runnable mCb;
	/**
	 * Built with the no-argument Handler constructor, so this object must be created on a thread
	 * that has a Looper.
	 */
	private Handler repeatUpdateHandler = new Handler();
	private static final long REP_DELAY = 50;
	public class RptRunnable implements Runnable {
		public void run() {
			// A release between two ticks ends the chain here without running the callback again.
			if (mPressed) {
				mCb.run();
				// The unqualified postDelayed is this Handler's own, so only the first tick is
				// posted through repeatUpdateHandler.
				postDelayed(new RptRunnable(), REP_DELAY);
			}
		}
	    }
	public RptUpdate(View msgView, Runnable cb) {
		mMsgHandleView = msgView;
		mCb = cb;
		mMsgHandleView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
					mCb.run();			
			}
		});
		mMsgHandleView.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				mPressed = true;
				repeatUpdateHandler.post(new RptRunnable());
				return false;
			}
		});
		mMsgHandleView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL)
	                    && mPressed) {
					mPressed = false;
	            }
				// Returning false leaves the event to the view, which still needs it to detect
				// clicks and long presses.
				return false;
			}
		});
	}
}
