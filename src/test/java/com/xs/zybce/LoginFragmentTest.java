/*
 * Drives the login form on the market screen's trade tab against the back end. A good login opens
 * the trading shell and an empty name is refused at once. A wrong password or an unreachable
 * server ends in a message, the version check offers an update, and each login opens a single
 * shell.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ServerTest {

	@Test
	public void tradeLoginOpensTheTradingShellWithTheItems() throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, "800001", "111111");
		SlidingActivity sliding = next(main, SlidingActivity.class);
		ListView list = (ListView) sliding.findViewById(R.id.main_ListView);
		assertEquals(items().length(), list.getAdapter().getCount());
	}

	@Test
	public void emptyAccountNameIsRefusedBeforeConnecting() throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, "", "111111");
		// The toast is checked at once, without until(), so the refusal happens inside the click
		// and no activity starts.
		assertEquals(main.getString(R.string.accountNameCantBeNull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheBackEndsMessage() throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, "800001", "wrong");
		// The toast text is the back end's own message for this password.
		untilToast("密码错误");
	}

	@Test
	public void newerVersionOnTheBackEndOffersTheUpdate() throws Exception {
		final MainFragmentActivity main = tradeTab();
		// No login is made here, because opening the trade tab is enough for the update dialog to
		// appear.
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && main.getString(R.string.is_update_to_new_version)
						.equals(shadowOf(dialog).getMessage().toString());
			}
		});
	}

	@Test
	public void unreachableServerLeavesTheTradingShellClosed() throws Exception {
		// The back end is stopped before the tab opens, so every connection attempt fails.
		backEnd.stop();
		MainFragmentActivity main = tradeTab();
		logIn(main, "800001", "111111");
		untilToast(main.getString(R.string.connect_to_server_failed));
		// The login still starts the shell, but the shell built from that intent is finishing by
		// the end of onCreate.
		ActivityController<SlidingActivity> sliding = Robolectric.buildActivity(SlidingActivity.class,
				started(main, SlidingActivity.class)).create();
		assertTrue(sliding.get().isFinishing());
		sliding.destroy();
	}

	@Test
	public void secondLoginOnTheSameFormOpensTheShellOnce() throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, "800001", "111111");
		// Each started() call takes one intent off the queue, so each of the two logins accounts
		// for exactly one shell.
		started(main, SlidingActivity.class);

		logIn(main, "800002", "111111");
		started(main, SlidingActivity.class);
		final XApplication app = XApplication.getInstance();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return app.getQuoteConnection().isConnectedToServer();
			}
		});
		// Once the quote connection is back up, no third shell has been started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
