/*
 * Base of the Robolectric tests. Each test gets a new back end read from stubs/server/data, which
 * is logged out of and stopped afterwards, and the static helpers drive the screens as a user
 * would. until() is the one place that waits: it turns the main looper in 20 ms steps and sleeps
 * between them, so replies from the socket threads get handled. started(), untilDialog() and
 * untilToast() wait through it, and next() builds the activity that started() found. Helpers that
 * click then idle the looper, so posted work has run before they return.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

/**
 * Starts the stand-in back end in this process before each test and stops it after. The app's
 * socket events reach it through the main looper, which until() runs while it waits.
 */
public abstract class ServerTest {
	protected BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		// The path is relative to the working directory, as in data().
		backEnd = new BackEnd(new File("stubs/server/data"));
		backEnd.start();
	}

	@After
	public void stopBackEnd() throws Exception {
		// Every connection is closed and loses its handlers first, so that no screen of this test
		// reconnects, and logs in, during the next one.
		XApplication.getInstance().logout();
		backEnd.stop();
		// What the closed sockets report is handled here, not in the next test.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The items in the back end's data. */
	protected static JSONArray items() throws Exception {
		// The file is read again on every call.
		return data("items.json");
	}

	/** A list in the back end's data. */
	protected static JSONArray data(String file) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data", file).toPath()), "UTF-8"));
	}

	/** Runs the main looper, its clock going with real time, until the value is there and not false, for at most 10 s. */
	protected static <T> T until(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs what is due on the main looper and moves its clock 20 ms; the sleep after the
			// check gives the socket threads time to post more.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T result = value.call();
			// A value counts when it is non-null and not Boolean.FALSE, so a Callable<Boolean>
			// passes on true and an Intent or a dialog passes by being present.
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(20);
		}
		// fail throws an AssertionError, so the return below is never reached.
		fail("timed out");
		return null;
	}

	/** Waits for the activity to start another one, of the expected class, and returns its intent. */
	protected static Intent started(final Activity from, Class<?> expected) throws Exception {
		Intent intent = until(new Callable<Intent>() {
			public Intent call() {
				// getNextStartedActivity removes the intent it returns, so each call sees the next
				// start and no start is found twice.
				return shadowOf(from).getNextStartedActivity();
			}
		});
		// A start of another class fails here instead of being waited through.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity that the given one starts, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// setup() takes the new activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** Fills the login form of the activity and presses its login button. */
	protected static void logIn(Activity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.account_name)).setText(name);
		((EditText) activity.findViewById(R.id.account_password)).setText(password);
		// performClick runs the handler at once, and any reply from the back end comes later,
		// through until().
		activity.findViewById(R.id.login_btn).performClick();
	}

	/** The manifest's launcher activity, started as a launcher starts it, after a tap on the demo module. */
	@SuppressWarnings("unchecked")
	protected static Activity enterDemo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest's launch intent, and its class is loaded
		// by name.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity entry = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// The tap starts the next activity, which next() or started() then picks up.
		entry.findViewById(R.id.xm_simulate).performClick();
		return entry;
	}

	/** The text that the activity shows in the view with this id. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text that a row of the list shows in the view with this id. */
	protected static String shown(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so the text reflects the adapter's
		// data at this moment.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The trade tab of the market screen, which shows LoginFragment until a trade login. */
	protected static MainFragmentActivity tradeTab() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.xm_trade).performClick();
		// Idling runs the work that the tab click posted, so LoginFragment's form is in place when
		// logIn looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The trading shell after a trade login of this account, whose password is 111111. */
	protected static SlidingActivity shell(String account) throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, account, "111111");
		return next(main, SlidingActivity.class);
	}

	/** Shows the left menu's row in the shell and returns the page's list. */
	protected static ListView page(SlidingActivity sliding, int row) {
		((ListView) sliding.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		// The row is passed with no view, as both position and id. The pages share the id
		// listview, so the view returned is the list of the page just shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) sliding.findViewById(R.id.listview);
	}

	/** The order screen of the first item, from the shell's market list. */
	protected static MarketCreateActivity orderScreen(SlidingActivity sliding) throws Exception {
		((ListView) sliding.findViewById(R.id.main_ListView)).performItemClick(null, 0, 0);
		return next(sliding, MarketCreateActivity.class);
	}

	/** Buys the count of the first item at market, confirmed, and waits for the back end's answer. */
	protected static void buy(SlidingActivity sliding, String count) throws Exception {
		// Shows menu row 0 first, whose main_ListView orderScreen then clicks.
		page(sliding, 0);
		MarketCreateActivity create = orderScreen(sliding);
		((EditText) create.findViewById(R.id.trade_count_quantity)).setText(count);
		create.findViewById(R.id.buyin).performClick();
		// The positive button confirms the order, which then goes to the back end.
		button(DialogInterface.BUTTON_POSITIVE);
		untilDialog(create.getString(R.string.bill_commit_success));
	}

	protected static void button(int which) {
		// Clicks a button of the most recent AlertDialog, such as DialogInterface.BUTTON_POSITIVE,
		// and idles so that what the click posted has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void untilDialog(final String message) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a missing message into the text null, so it compares as no
				// match instead of throwing.
				return message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
	}

	protected static void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast looks at every toast shown so far in the test, not just the latest
				// one.
				return ShadowToast.showedToast(text);
			}
		});
	}
}
