package com.xs.zybce;

/**
 * Closes a held position at market.
 */
public class MarketPriceCloseActivity extends BaseActivity {
}
