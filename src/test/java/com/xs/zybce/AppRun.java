/*
 * Runs the app end to end and prints quotes. From the launcher it enters the demo and opens the
 * market overview, then five times, a second apart, prints each row's name, ask and bid.
 */
package com.xs.zybce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, against the back end that runs already
 * (mvn -B test-compile exec:java): the launcher enters the demo module, and the market overview
 * that opens prints its rows for a few seconds of quotes. Run it with mvn -B test -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		MainFragmentActivity main = ServerTest.next(ServerTest.enterDemo(), MainFragmentActivity.class);
		ListView list = main.findViewById(R.id.xm_lis_analysis);
		for (int second = 0; second < 5; second++) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(ServerTest.shown(list, i, R.id.item_name) + "  " + ServerTest.shown(list, i, R.id.xm_ask)
						+ "  " + ServerTest.shown(list, i, R.id.xm_bid));
			}
			System.out.println();
			Thread.sleep(1000);
			// Quotes that arrived on socket threads during the sleep wait on the main looper, and
			// idling it applies them to the list before the next print.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
