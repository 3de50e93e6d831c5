/*
 * Robolectric tests that log into the trading shell (SlidingActivity) against the back end run by
 * ServerTest, then drive its side-menu pages, money screens, bank-signing screens, notices and
 * bottom tabs. Each test starts from shell with an account id, picks a menu page by its row index,
 * and waits with until for replies from the trade connection before asserting on the views. Judged
 * by the asserts, 800001 starts with 500000.00 and one unsigned bank account, 800002 has one
 * signed account, and 800003 has two accounts at one port. The connection and the market data live
 * on the XApplication singleton, so the tests read and check them there.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.xs.zybce.accessMoney.XMAccountSettings;
import com.xs.zybce.accessMoney.XMAccountsTrans;
import com.xs.zybce.accessMoney.XMInMoneyApply;
import com.xs.zybce.accessMoney.XMOutMoneyApply;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account, money, signing and notice jobs and the trading shell itself, after a trade login. */
@RunWith(RobolectricTestRunner.class)
public class TradingShellTest extends ServerTest {

	@Test
	public void accountPageShowsTheBalancesAndFollowsTheQuotes() throws Exception {
		SlidingActivity sliding = shell("800001");
		// The bought position makes the used margin above zero, which the used > 0 check below
		// needs.
		buy(sliding, "1");
		// Row 1 of the side menu is the account page; its list fills only after the back end
		// replies.
		final ListView rows = page(sliding, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 7;
			}
		});
		// From these asserts, row 0 holds the currency, row 1 the balance, row 2 the used margin
		// and row 4 the floating profit.
		assertEquals("CNY", shown(rows, 0, R.id.account_item_value));
		double balance = Double.parseDouble(shown(rows, 1, R.id.account_item_value));
		double used = Double.parseDouble(shown(rows, 2, R.id.account_item_value));
		double profit = Double.parseDouble(shown(rows, 4, R.id.account_item_value));
		// The balance is checked against the 500000 the account starts with, as the deposit test
		// shows, now that a position is open.
		assertTrue(balance < 500000 && used > 0);
		// The available margin is balance + profit - used, to two decimals; for example, 499990 +
		// 12.5 - 1000 gives "499002.50".
		assertEquals(String.format("%.2f", balance + profit - used), text(sliding, R.id.ke_yong_bao_zheng_jin));
		// The net value is balance + profit, so the same numbers give "500002.50".
		assertEquals(String.format("%.2f", balance + profit), text(sliding, R.id.jing_zhi));
		// The risk rate is used / net value * 100; 1000 / 500002.5 * 100 is about 0.199999, which
		// prints as "0.20%" after the risk_rate label.
		assertEquals(sliding.getString(R.string.risk_rate) + String.format("%.2f%%", used / (balance + profit) * 100),
				text(sliding, R.id.percent));

		// The profit is read once, and the wait below ends only when a later quote tick has
		// rewritten that row.
		final String before = shown(rows, 4, R.id.account_item_value);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shown(rows, 4, R.id.account_item_value));
			}
		});

		// A reply without the account's market empties the page, and a tick after it finds no rows to update.
		AccountFragment account = (AccountFragment) sliding.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// An account reply (2002) whose children list is empty.
		account.onTextMessage(new org.json.JSONObject("{\"event\":\"2002\",\"retCode\":\"0\",\"data\":{\"children\":[]}}"));
		// A quote event (4002) sent after the page is already empty.
		account.onTextMessage(new org.json.JSONObject("{\"event\":\"4002\",\"retCode\":\"0\"}"));
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void depositRaisesTheShownBalance() throws Exception {
		SlidingActivity sliding = shell("800001");
		// The deposit and withdrawal buttons are found on the account page, so that page is shown
		// first.
		page(sliding, 1);
		sliding.findViewById(R.id.xm_in_money).performClick();
		final XMInMoneyApply deposit = next(sliding, XMInMoneyApply.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the balance to load before any click, so the later change can be told
				// apart.
				return text(deposit, R.id.xm_account_money).equals("500000.00");
			}
		});
		deposit.findViewById(R.id.wt_in_money).performClick();
		// An empty amount is refused at once, with a toast and no request.
		assertEquals(deposit.getString(R.string.in_money_is_none), ShadowToast.getTextOfLatestToast());

		((EditText) deposit.findViewById(R.id.xm_money)).setText("1000");
		((EditText) deposit.findViewById(R.id.xm_money_password)).setText("222222");
		deposit.findViewById(R.id.wt_in_money).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A deposit of 1000 moves the shown balance from 500000.00 to 501000.00.
				return text(deposit, R.id.xm_account_money).equals("501000.00");
			}
		});

		// A failed status query without data is shown, and ends the wait.
		XApplication.getInstance().showProgressDialog(deposit);
		// Event 4026 with retCode 3 and a message but no data field.
		deposit.onTextMessage(new org.json.JSONObject("{\"event\":\"4026\",\"retCode\":\"3\",\"message\":\"查询失败\"}"));
		assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withdrawalAboveTheWithdrawableIsRefusedAndAGoodOneLowersIt() throws Exception {
		SlidingActivity sliding = shell("800001");
		page(sliding, 1);
		sliding.findViewById(R.id.xm_out_money).performClick();
		// The screen is built through its own ActivityController, not next, so the test can
		// destroy it at the end.
		ActivityController<XMOutMoneyApply> screen = Robolectric.buildActivity(XMOutMoneyApply.class,
				started(sliding, XMOutMoneyApply.class)).setup();
		final XMOutMoneyApply withdrawal = screen.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(withdrawal, R.id.xm_account_money).equals("500000.00");
			}
		});
		((EditText) withdrawal.findViewById(R.id.xm_money)).setText(".");
		withdrawal.findViewById(R.id.wt_out_money_btn).performClick();
		assertEquals(withdrawal.getString(R.string.out_money_is_none), ShadowToast.getTextOfLatestToast());
		((EditText) withdrawal.findViewById(R.id.xm_money)).setText("500001");
		((EditText) withdrawal.findViewById(R.id.xm_money_password)).setText("222222");
		withdrawal.findViewById(R.id.wt_out_money_btn).performClick();
		// 500001 is 1 more than the 500000.00 shown, so the amount is refused as too big.
		assertEquals(withdrawal.getString(R.string.wt_access_money_big), ShadowToast.getTextOfLatestToast());

		((EditText) withdrawal.findViewById(R.id.xm_money)).setText("100");
		withdrawal.findViewById(R.id.wt_out_money_btn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A withdrawal of 100 lowers the shown balance from 500000.00 to 499900.00.
				return text(withdrawal, R.id.xm_account_money).equals("499900.00");
			}
		});

		// Closed, the screen no longer listens to the trade connection.
		screen.destroy();
		// mSocketEventHandlers is the trade connection's list of listeners; destroy must take the
		// screen out of it.
		assertFalse(XApplication.getInstance().getTradeConnection().mSocketEventHandlers.contains(withdrawal));
	}

	@Test
	public void transferAndBankSettingsPagesOpenAndGoBack() throws Exception {
		SlidingActivity sliding = shell("800001");
		page(sliding, 1);
		sliding.findViewById(R.id.xm_account).performClick();
		Activity transfer = next(sliding, XMAccountsTrans.class);
		assertEquals(transfer.getString(R.string.xm_accounts_trans), text(transfer, R.id.xm_title));
		transfer.findViewById(R.id.xm_back).performClick();
		// The back button finishes the page it is on, not the shell.
		assertTrue(transfer.isFinishing());

		sliding.findViewById(R.id.xm_settings).performClick();
		Activity settings = next(sliding, XMAccountSettings.class);
		assertEquals(settings.getString(R.string.xm_accounts_settings_title), text(settings, R.id.xm_title));
		settings.findViewById(R.id.xm_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void signingAnAccountMarksItSigned() throws Exception {
		SlidingActivity sliding = shell("800001");
		final ListView signs = signs(sliding);
		// 800001's single account, as the back end lists it.
		assertEquals("张三", shown(signs, 0, R.id.wt_bank_account_name));
		assertEquals("工商银行", shown(signs, 0, R.id.wt_bank_name));
		assertEquals(sliding.getString(R.string.wt_unsgin), shown(signs, 0, R.id.wt_sign_status));

		sliding.findViewById(R.id.wt_sign).performClick();
		ApplySignActivity apply = next(sliding, ApplySignActivity.class);
		// With every field empty, the first error named is the account name.
		apply.findViewById(R.id.wt_send).performClick();
		assertEquals(String.format(apply.getString(R.string.wt_input_error), apply.getString(R.string.wt_account_name)),
				ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.wt_accountName)).setText("张三");
		((EditText) apply.findViewById(R.id.wt_infoCard)).setText("410100199001011234");
		((EditText) apply.findViewById(R.id.wt_moneyPWD)).setText("222222");
		((EditText) apply.findViewById(R.id.wt_bankCard)).setText("6222000011112222");
		((EditText) apply.findViewById(R.id.wt_bankPWD)).setText("333333");
		apply.findViewById(R.id.wt_send).performClick();
		// The wt_hold toast comes when the back end accepts the request.
		untilToast(apply.getString(R.string.wt_hold));

		// The new status shows only after the signing page loads its list again, which untilStatus
		// forces.
		untilStatus(sliding, R.string.wt_signed);
	}

	@Test
	public void unSigningASignedAccountMarksItUnsigned() throws Exception {
		SlidingActivity sliding = shell("800002");
		ListView signs = signs(sliding);
		assertEquals(sliding.getString(R.string.wt_signed), shown(signs, 0, R.id.wt_sign_status));
		// A tap on a signed row opens the screen that ends the signing.
		signs.performItemClick(null, 0, 0);
		ApplyUnSignActivity unSign = next(sliding, ApplyUnSignActivity.class);
		// The screen arrives with the row's bank card already filled in.
		assertEquals("6228000033334444", text(unSign, R.id.wt_bankCard));
		((EditText) unSign.findViewById(R.id.wt_moneyPWD)).setText("222222");
		((EditText) unSign.findViewById(R.id.wt_bankPWD)).setText("444444");
		unSign.findViewById(R.id.wt_send_un_sign).performClick();
		untilToast(unSign.getString(R.string.wt_ywysl));

		untilStatus(sliding, R.string.wt_unsgin);
	}

	@Test
	public void theTappedOfTwoAccountsAtOnePortIsOpened() throws Exception {
		SlidingActivity sliding = shell("800003");
		page(sliding, 6);
		final ListView signs = (ListView) sliding.findViewById(R.id.wt_signs);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// 800003 lists two accounts, so the signs helper, which waits for exactly one row,
				// cannot be used here.
				return signs.getAdapter().getCount() == 2;
			}
		});
		signs.performItemClick(null, 0, 0);
		// Tapping row 0 opens the unsigning screen with the first account's card, not the second
		// one's.
		assertEquals("6222000055556666", text(next(sliding, ApplyUnSignActivity.class), R.id.wt_bankCard));
	}

	@Test
	public void noticeOpensItsDetail() throws Exception {
		SlidingActivity sliding = shell("800001");
		final ListView notices = page(sliding, 7);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return notices.getAdapter().getCount() == 3;
			}
		});
		// The second notice (position 1) is tapped and checked against entry 1 of notices.json.
		notices.performItemClick(null, 1, 1);
		NotificationDetailActivity detail = next(sliding, NotificationDetailActivity.class);
		JSONObject notice = data("notices.json").getJSONObject(1);
		assertEquals(notice.getString("title"), text(detail, R.id.nofification_title));
		assertEquals(notice.getString("content"), text(detail, R.id.content));
		assertEquals(notice.getString("date"), text(detail, R.id.time));
		assertEquals(notice.getString("publish"), text(detail, R.id.publish));
	}

	@Test
	public void menusOpenAndEveryRowShowsItsPage() throws Exception {
		SlidingActivity sliding = shell("800001");
		sliding.findViewById(R.id.main_menu).performClick();
		// isShown follows the sliding menu's visibility, which shows one menu at a time.
		assertTrue(sliding.findViewById(R.id.left_drawer).isShown());
		sliding.findViewById(R.id.setting_menu).performClick();
		assertTrue(sliding.findViewById(R.id.user_center_list).isShown());
		// Opening the right menu hides the left one.
		assertFalse(sliding.findViewById(R.id.left_drawer).isShown());

		String[] titles = sliding.getResources().getStringArray(R.array.menu_array);
		for (int row = 0; row < titles.length; row++) {
			// Every row of menu_array closes both menus and sets the title to that row's text.
			page(sliding, row);
			assertFalse(sliding.findViewById(R.id.left_drawer).isShown());
			assertFalse(sliding.findViewById(R.id.user_center_list).isShown());
			assertEquals(titles[row], text(sliding, R.id.main_title));
		}
	}

	@Test
	public void bottomTabsLeaveTheShell() throws Exception {
		SlidingActivity sliding = shell("800001");
		page(sliding, 7);
		sliding.findViewById(R.id.xm_market).performClick();
		MainFragmentActivity main = next(sliding, MainFragmentActivity.class);
		// The market screen shows a single fragment in its container.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.xm_fragment_container)).getChildCount());

		sliding.findViewById(R.id.xm_create_account).performClick();
		Intent browse = shadowOf(sliding).getNextStartedActivity();
		// Opening an account goes out through a VIEW intent, not to a screen of this app.
		assertEquals(Intent.ACTION_VIEW, browse.getAction());

		sliding.findViewById(R.id.xm_change_module).performClick();
		// Confirming the module change leaves trading: the shell finishes and the trade connection
		// closes.
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(sliding.isFinishing());
		assertFalse(XApplication.getInstance().getTradeConnection().isConnected());
		// EntryActivity is the next screen started after the shell.
		started(sliding, EntryActivity.class);
	}

	@Test
	public void droppedTradeConnectionLogsInAgain() throws Exception {
		shell("800001");
		// With the back end stopped, the trade connection must see that it is down before it can
		// show that it reconnects.
		backEnd.stop();
		final XConnection trade = XApplication.getInstance().getTradeConnection();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !trade.isConnectedToServer();
			}
		});
		// Nothing in the test logs in again; the connection must reconnect on its own once the
		// server is back.
		backEnd.start();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return trade.isConnectedToServer();
			}
		});
	}

	/** The signing page, once the back end's bank accounts are listed. */
	private static ListView signs(SlidingActivity sliding) throws Exception {
		// Row 6 of the side menu is the signing page.
		page(sliding, 6);
		final ListView signs = (ListView) sliding.findViewById(R.id.wt_signs);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one row: the accounts used with this helper each have one bank account.
				return signs.getAdapter().getCount() == 1;
			}
		});
		return signs;
	}

	/** Waits until the signing page, shown again, lists the account in this state. */
	private static void untilStatus(final SlidingActivity sliding, final int status) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Showing page 0 and then page 6 again, through signs, makes the signing page ask
				// the back end for a fresh list on each poll.
				page(sliding, 0);
				return sliding.getString(status).equals(shown(signs(sliding), 0, R.id.wt_sign_status));
			}
		});
	}
}
