package com.xs.zybce;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The right menu of SlidingActivity.
 */
public class UserCenterFragment extends SherlockFragment {
}
