package com.xs.zybce;

/**
 * Places a limit order.
 */
public class XianJiaCreateActivity extends BaseActivity {
}
