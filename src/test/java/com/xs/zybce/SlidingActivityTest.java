/*
 * Checks that a second trade login of the same account pushes out the first session. The shell
 * shows the same_uid dialog, and its positive button opens LoginActivity. The trade tab stays
 * closed until the account logs in again, and after that both the login screen and the trade tab
 * open the shell.
 */
package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest extends ServerTest {

	@Test
	public void secondLoginOfTheAccountLogsTheFirstOutUntilItLogsInAgain() throws Exception {
		MainFragmentActivity main = tradeTab();
		logIn(main, "800001", "111111");
		final SlidingActivity sliding = next(main, SlidingActivity.class);

		// The same account logs in on trade again, over a connection of its own.
		XApplication app = XApplication.getInstance();
		XConnection second = new XConnection();
		// Encryption is turned on both ways, and the address of the trade proxy comes from the
		// gateway data.
		second.setEncrpt(1);
		second.setDecrpt(1);
		second.setUrl(app.getGetWayDataByKey("tradeproxy"));
		app.loginToServer(second);

		AlertDialog dialog = until(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Only a dialog with the same_uid message is returned, so other dialogs keep the
				// wait going.
				return dialog != null && sliding.getString(R.string.same_uid)
						.equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity login = next(sliding, LoginActivity.class);
		// Until it does, the market screen's trade tab opens no trading shell.
		main.findViewById(R.id.xm_trade).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		logIn(login, "800001", "111111");
		SlidingActivity again = next(login, SlidingActivity.class);
		// The new shell lists every item again.
		assertEquals(items().length(), ((ListView) again.findViewById(R.id.main_ListView)).getAdapter().getCount());
		main.findViewById(R.id.xm_trade).performClick();
		started(main, SlidingActivity.class);
	}
}
