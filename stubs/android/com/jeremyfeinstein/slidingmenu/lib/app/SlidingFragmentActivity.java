// Small stand-in for the SlidingMenu library's SlidingFragmentActivity (ActionBarSherlock build),
// written from this app's calls only.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The SlidingMenu is the activity's content. setContentView fills its content part and
 * setBehindContentView its left menu. findViewById walks the view tree, where the menus come
 * before the content, so menu views are found first.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
		attachSlidingMenu();
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
		attachSlidingMenu();
	}

	/**
	 * Attaches the menu at the first of either call and never checks that both were made, while
	 * the library's onPostCreate throws if the content or the behind view is missing.
	 */
	private void attachSlidingMenu() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
