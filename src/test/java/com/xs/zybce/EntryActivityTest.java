package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends ServerTest {

	@Test
	public void demoEntryListsTheItemsAndFollowsTheirQuotes() throws Exception {
		MainFragmentActivity main = next(enterDemo(), MainFragmentActivity.class);
		final ListView list = main.findViewById(R.id.xm_lis_analysis);
		assertEquals(items().length(), list.getAdapter().getCount());
		for (int i = 0; i < items().length(); i++) {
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

	@Test
	public void shortQuoteLineIsDroppedAndTheQuotesGoOn() throws Exception {
		MainFragmentActivity main = next(enterDemo(), MainFragmentActivity.class);
		final ListView list = main.findViewById(R.id.xm_lis_analysis);
		final String before = shown(list, 0, R.id.xm_ask);
		XApplication.getInstance().getQuoteConnection().onTextMessage("0,heartbeat");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shown(list, 0, R.id.xm_ask));
			}
		});
	}
}
