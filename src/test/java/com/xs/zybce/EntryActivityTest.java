package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends ServerTest {

	private static String shown(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void demoEntryListsTheItemsAndFollowsTheirQuotes() throws Exception {
		XApplication app = (XApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(launcher, launch).setup().get();
		entry.findViewById(R.id.xm_simulate).performClick();

		MainFragmentActivity main = next(entry, MainFragmentActivity.class);
		final ListView list = main.findViewById(R.id.xm_lis_analysis);
		ListAdapter rows = list.getAdapter();
		assertEquals(items().length(), rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals(items().getJSONObject(i).getString("symbolName"), shown(list, i, R.id.item_name));
		}

		final String before = shown(list, 0, R.id.xm_ask);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shown(list, 0, R.id.xm_ask));
			}
		});
		assertNotEquals(before, shown(list, 0, R.id.xm_ask));
	}
}
