/*
 * Empty support-library Fragment base with no behaviour of its own.
 */
package com.xs.zybce;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
