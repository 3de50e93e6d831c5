/*
 * Covers the screens reached from the trading shell after a trade login of 800001. It tests buying
 * at market and the positions, totals and closed-order pages that a buy fills, limit orders and
 * their delete, and the user centre's password change. It also tests the order screen's
 * empty-count check, chart periods, rebuild, good picker and landscape layout. ServerTest's
 * helpers do the login, buy and page switches, and until() waits for what the back end sends.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.zybce.common.Utils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONObject;

/** The trading screens that the menus and the order screen open, after a trade login. */
@RunWith(RobolectricTestRunner.class)
public class TradingScreensTest extends ServerTest {

	@Test
	public void buyAtMarketShowsThePositionWithItsProfit() throws Exception {
		SlidingActivity sliding = shell("800001");
		buy(sliding, "2");
		ListView positions = page(sliding, 2);
		// One buy gives one row on menu row 2, and its count reads the count label, the buy label,
		// then the number.
		assertEquals(1, positions.getAdapter().getCount());
		assertEquals(sliding.getString(R.string.count) + sliding.getString(R.string.buyin) + "2",
				shown(positions, 0, R.id.count));
		// The profit must be a signed number with exactly two decimals, whatever its value.
		assertTrue(shown(positions, 0, R.id.proceeds).matches("-?\\d+\\.\\d\\d"));

		// Without its good's quote, a recycled row shows no total.
		View row = positions.getAdapter().getView(0, null, positions);
		// The row view from before the clear is passed back as convertView, so the recycled path
		// is the one checked after every quote is removed.
		XApplication.getInstance().getRealtimeMarket().clear();
		assertEquals("", ((TextView) positions.getAdapter().getView(0, row, positions).findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void emptyCountIsRefused() throws Exception {
		MarketCreateActivity create = orderScreen(shell("800001"));
		((EditText) create.findViewById(R.id.trade_count_quantity)).setText("");
		create.findViewById(R.id.buyin).performClick();
		// The count is refused only after the confirm dialog's positive button is pressed.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(create.getString(R.string.countCantBeNull), ShadowToast.getTextOfLatestToast());

		// The count picker opens on an empty count too.
		create.findViewById(R.id.trade_count).performClick();
	}

	@Test
	public void periodButtonOnTheTimeShareBringsTheKLineInThatPeriod() throws Exception {
		final MarketCreateActivity create = orderScreen(shell("800001"));
		create.findViewById(R.id.x_time_chart).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The title view is checked for null first, since it is absent until the chart
				// shows.
				return create.findViewById(R.id.x_title) != null && text(create, R.id.x_title).startsWith("M5");
			}
		});
		create.findViewById(R.id.day_line).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The day-line button must fill the chart under key 9 with data within until's 10
				// s.
				return create.getxChartMaps().get(9).getChartSize() > 0;
			}
		});
	}

	@Test
	public void rebuiltOrderScreenKeepsItsTimeShareAsItsOnlyChart() throws Exception {
		SlidingActivity sliding = shell("800001");
		((ListView) sliding.findViewById(R.id.main_ListView)).performItemClick(null, 0, 0);
		final ActivityController<MarketCreateActivity> screen = Robolectric.buildActivity(MarketCreateActivity.class,
				started(sliding, MarketCreateActivity.class)).setup();
		screen.get().findViewById(R.id.x_time_chart).performClick();
		// recreate() destroys the activity and rebuilds it from its saved state, and afterwards
		// the chart container must hold one view, not a second chart beside the first.
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.chart)).getChildCount());
		screen.get().findViewById(R.id.title_text).performClick();
		ListView goods = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Unlike in anotherGoodInThePickerTakesItsPrices, a real row view is passed to the click.
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
	}

	@Test
	public void positionClosedFromItsRowMovesToTheClosedOrders() throws Exception {
		SlidingActivity sliding = shell("800001");
		buy(sliding, "2");
		final ListView positions = page(sliding, 2);
		// Clicking the position row opens the close screen, filled with the held count.
		positions.performItemClick(null, 0, 0);
		MarketPriceCloseActivity close = next(sliding, MarketPriceCloseActivity.class);
		assertEquals("2", text(close, R.id.trade_count_quantity));
		close.findViewById(R.id.submit).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		untilDialog(close.getString(R.string.bill_commit_success));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The positions list empties once the back end has confirmed the close.
				return positions.getAdapter().getCount() == 0;
			}
		});

		page(sliding, 5);
		final ExpandableListView closed = (ExpandableListView) sliding.findViewById(R.id.listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Closed orders are grouped, and here one group holds the one closed position.
				return closed.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		String profit = ((TextView) closed.getExpandableListAdapter().getGroupView(0, false, null, closed)
				.findViewById(R.id.proceeds)).getText().toString();
		// The page's total line is its label followed by the profit, and with a single group it
		// equals that group's profit.
		assertEquals(sliding.getString(R.string.ping_cang_total_profit) + profit,
				text(sliding, R.id.total_profit));

		// The group opens to its details, whose total is the group's profit.
		closed.expandGroup(0);
		assertTrue(closed.isGroupExpanded(0));
		View child = closed.getExpandableListAdapter().getChildView(0, 0, true, null, closed);
		assertEquals(profit, ((TextView) child.findViewById(R.id.totalT)).getText().toString());

		// Without its good's quote, a recycled child shows no total.
		XApplication.getInstance().getRealtimeMarket().clear();
		assertEquals("", ((TextView) closed.getExpandableListAdapter().getChildView(0, 0, true, child, closed)
				.findViewById(R.id.totalT)).getText().toString());
	}

	@Test
	public void limitOrderIsListedAndItsDeleteRemovesIt() throws Exception {
		SlidingActivity sliding = shell("800001");
		MarketCreateActivity create = orderScreen(sliding);
		create.findViewById(R.id.xian_jian_create_menu).performClick();
		// The limit screen is started for a result; Robolectric only records the intent, so the
		// screen is built by hand from it.
		Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
		final XianJiaCreateActivity limit = Robolectric.buildActivity(XianJiaCreateActivity.class, request).setup().get();
		// Far below the market, so that it waits.
		((EditText) limit.findViewById(R.id.limit_price)).setText("1000");
		limit.findViewById(R.id.submit).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return limit.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
		// The result is handed back by hand, and on RESULT_OK the order screen finishes.
		shadowOf(create).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(create.isFinishing());

		final ListView orders = page(sliding, 4);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getAdapter().getCount() == 1;
			}
		});
		// No count was typed, and the row shows a quantity of 1.
		assertEquals(sliding.getString(R.string.buyin2) + " 1", shown(orders, 0, R.id.count));
		// The row's delete is clicked after the delete menu item, and the wait is for the back end
		// to drop the order.
		sliding.findViewById(R.id.delete_menu).performClick();
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.delete).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void touCunSumsThePositionsOfASide() throws Exception {
		SlidingActivity sliding = shell("800001");
		// Two buys of the same good on the same side.
		buy(sliding, "2");
		buy(sliding, "1");
		ListView touCun = page(sliding, 3);
		assertEquals(1, touCun.getAdapter().getCount());
		assertEquals(sliding.getString(R.string.count) + sliding.getString(R.string.buyin) + "3",
				shown(touCun, 0, R.id.count));
		JSONArray held = XApplication.getInstance().getChiCangList();
		// The expected price is the held prices weighted by quantity, taking entries 0 and 1 of
		// the held list as the two buys: 2 at 100.0 and 1 at 103.0 give (200 + 103) / 3 = 101.0,
		// which is then formatted to the item's decimal places.
		double average = (held.getJSONObject(0).getDouble("priceHold") * held.getJSONObject(0).getInt("quantityHold")
				+ held.getJSONObject(1).getDouble("priceHold") * held.getJSONObject(1).getInt("quantityHold")) / 3;
		assertEquals(sliding.getString(R.string.create_price) + Utils.formatDouble(average, items().getJSONObject(0).getInt("decimal")),
				shown(touCun, 0, R.id.price));
	}

	@Test
	public void userCentreChangesThePasswordAndOpensTheRiskPage() throws Exception {
		SlidingActivity sliding = shell("800001");
		assertEquals("800001", text(sliding, R.id.user_name));
		ListView rows = (ListView) sliding.findViewById(R.id.user_center_list);
		rows.performItemClick(null, 0, 0);
		// The first user-centre row opens ChangePasswordDlg as the latest dialog.
		ChangePasswordDlg dialog = (ChangePasswordDlg) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.old_password)).setText("111111");
		((EditText) dialog.findViewById(R.id.new_password)).setText("654321");
		((EditText) dialog.findViewById(R.id.new_password_confirm)).setText("654322");
		dialog.findViewById(R.id.confirm).performClick();
		// The mismatch is caught in the dialog with no wait, before anything is sent.
		assertEquals(sliding.getString(R.string.new_password_is_not_equal), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.new_password_confirm)).setText("654321");
		dialog.findViewById(R.id.confirm).performClick();
		// The success toast waits on the back end's reply.
		untilToast(sliding.getString(R.string.change_password_success));

		rows.performItemClick(null, 1, 1);
		started(sliding, RiskActivity.class);

		// A new login screen that accepts the new password shows that the back end took the
		// change.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "800001", "654321");
		started(login, SlidingActivity.class);
	}

	/**
	 * Runs under the land qualifier, so the order screen inflates its landscape resources.
	 */
	@Test
	@Config(qualifiers = "land")
	public void orderScreenOpensInLandscape() throws Exception {
		// Entering the demo fills the realtime market, and its first item is given to the order
		// screen as a JSON string under marketItem.
		next(enterDemo(), MainFragmentActivity.class);
		JSONObject item = XApplication.getInstance().getRealtimeMarket().get(0);
		MarketCreateActivity create = Robolectric.buildActivity(MarketCreateActivity.class,
				new Intent().putExtra("marketItem", item.toString())).setup().get();
		assertEquals(item.getString("symbolName"), text(create, R.id.item_name));
	}

	@Test
	public void anotherGoodInThePickerTakesItsPrices() throws Exception {
		MarketCreateActivity create = orderScreen(shell("800001"));
		create.findViewById(R.id.title_text).performClick();
		ListView goods = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		goods.performItemClick(null, 1, 1);
		JSONObject copper = XApplication.getInstance().getRealtimeMarket().get(1);
		// The buy price is split over two views, and joined they give item 1's ask formatted to
		// its decimal places.
		assertEquals(Utils.formatDouble(copper.optDouble("ask"), copper.optInt("decimal")),
				text(create, R.id.buyin_price) + text(create, R.id.buyin_price_suffix));
	}
}
