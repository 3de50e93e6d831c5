// Small stand-in for the SlidingMenu library (ActionBarSherlock build), written from this app's
// calls only: a content view over a left menu and a right secondary menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children in this order: left menu, secondary (right) menu, content. The content is drawn on top;
 * showing a menu makes that menu visible and moves the content aside, so that only
 * "behind offset" pixels of it stay on screen. A tap on that strip shows the content again.
 * Lookups through the view tree meet the menus before the content.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	private int mShowing = SHOW_CONTENT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		applyState();
	}

	/** Replaces the content (above) view with the given layout. */
	public void setContent(int layoutRes) {
		inflateInto(mContent, layoutRes);
	}

	/** Replaces the left (behind) menu with the given layout. */
	public void setMenu(int layoutRes) {
		inflateInto(mMenu, layoutRes);
	}

	public void setSecondaryMenu(int layoutRes) {
		inflateInto(mSecondaryMenu, layoutRes);
	}

	private void inflateInto(FrameLayout container, int layoutRes) {
		container.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, container, true);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The open menus leave this much of the content visible at the far side. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
		requestLayout();
	}

	/** Menus are not faded. */
	public void setFadeDegree(float degree) {
	}

	/** A tap on the visible content strip always shows the content. */
	public void setTouchModeAbove(int mode) {
	}

	/** Both menus are always available. */
	public void setMode(int mode) {
	}

	public void showMenu() {
		mShowing = SHOW_MENU;
		applyState();
	}

	public void showSecondaryMenu() {
		mShowing = SHOW_SECONDARY;
		applyState();
	}

	public void showContent() {
		mShowing = SHOW_CONTENT;
		applyState();
	}

	/**
	 * The content moves at once, with no slide; the library's showMenu, showSecondaryMenu and
	 * showContent animate by default.
	 */
	private void applyState() {
		mMenu.setVisibility(mShowing == SHOW_MENU ? View.VISIBLE : View.GONE);
		mSecondaryMenu.setVisibility(mShowing == SHOW_SECONDARY ? View.VISIBLE : View.GONE);
		int shift = Math.max(0, getWidth() - mBehindOffset);
		if (mShowing == SHOW_MENU) {
			mContent.setTranslationX(shift);
		} else if (mShowing == SHOW_SECONDARY) {
			mContent.setTranslationX(-shift);
		} else {
			mContent.setTranslationX(0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down on the visible content strip, while a menu is shown, is handled here; unlike
		// the library, a drag never opens or closes a menu.
		if (mShowing != SHOW_CONTENT && ev.getAction() == MotionEvent.ACTION_DOWN) {
			float x = ev.getX() - mContent.getTranslationX();
			if (x >= 0 && x < getWidth()) {
				showContent();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) mContent.getTranslationX();
		if (mShowing == SHOW_MENU && mShadow != null) {
			mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadow.draw(canvas);
		} else if (mShowing == SHOW_SECONDARY && mSecondaryShadow != null) {
			mSecondaryShadow.setBounds(getWidth() + edge, 0,
					getWidth() + edge + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}
}
