package com.xs.zybce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, against the back end that runs already
 * (mvn -B test-compile exec:java): the launcher enters the demo module, and the market overview
 * that opens prints its rows for a few seconds of quotes. Run it with mvn -B test -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		XApplication app = (XApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity entry = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		entry.findViewById(R.id.xm_simulate).performClick();
		MainFragmentActivity main = ServerTest.next(entry, MainFragmentActivity.class);
		ListView list = main.findViewById(R.id.xm_lis_analysis);
		for (int second = 0; second < 5; second++) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				android.view.View row = list.getAdapter().getView(i, null, list);
				System.out.println(((TextView) row.findViewById(R.id.item_name)).getText() + "  "
						+ ((TextView) row.findViewById(R.id.xm_ask)).getText() + "  "
						+ ((TextView) row.findViewById(R.id.xm_bid)).getText());
			}
			System.out.println();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
