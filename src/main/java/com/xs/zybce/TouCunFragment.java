package com.xs.zybce;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 头寸: the held positions summed per symbol and side.
 */
public class TouCunFragment extends SherlockFragment {
}
