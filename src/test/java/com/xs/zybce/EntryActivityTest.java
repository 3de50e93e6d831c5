/*
 * Checks the demo path from the launcher to the market overview. The list holds one row per item
 * in the back end's data, named by its symbolName, and its prices follow the quotes. The tests
 * also check the overview's title when the items belong to another market, and a row drawn from
 * empty data.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.zybce.adapters.XMAnalysisMarketAdapter;
import com.xs.zybce.datas.XMAnalysisMarketItemData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		// A line too short for a quote, such as a heartbeat, is dropped and the quotes go on.
		final String before = shown(list, 0, R.id.xm_ask);
		// The line goes straight to the quote connection's handler, as a frame from the socket
		// would.
		XApplication.getInstance().getQuoteConnection().onTextMessage("0,heartbeat");
		// Passes only once a later quote from the back end changes the first row's ask, which
		// shows that the connection still works after the short line.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shown(list, 0, R.id.xm_ask));
			}
		});
		assertNotEquals(before, shown(list, 0, R.id.xm_ask));
	}

	@Test
	public void overviewOfAnotherMarketShowsTheModuleAlone() throws Exception {
		MainFragmentActivity main = next(enterDemo(), MainFragmentActivity.class);
		// Moves every item to another market name before a new overview opens with type 1, whose
		// title then holds only the demo-module string in parentheses.
		for (org.json.JSONObject item : XApplication.getInstance().getRealtimeMarket()) {
			item.put("tradeMarketName", "其他市场");
		}
		MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		TextView title = again.findViewById(R.id.xm_fragment_container).findViewById(R.id.xm_txt_title);
		assertEquals("(" + main.getString(R.string.xm_moni) + ")", title.getText().toString());
	}

	@Test
	public void analysisRowWithoutPricesIsDrawn() {
		ArrayList<XMAnalysisMarketItemData> rows = new ArrayList<XMAnalysisMarketItemData>();
		rows.add(new XMAnalysisMarketItemData());
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = new XMAnalysisMarketAdapter(rows, list.getContext()).getView(0, null, list);
		assertEquals("", ((TextView) row.findViewById(R.id.xm_analysis_buy)).getText().toString());
	}
}
