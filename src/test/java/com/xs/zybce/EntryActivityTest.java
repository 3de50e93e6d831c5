package com.xs.zybce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsBothModuleButtons() throws Exception {
		XApplication app = (XApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		assertEquals(EntryActivity.class, launcher);

		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Button simulate = activity.findViewById(R.id.xm_simulate);
		Button formal = activity.findViewById(R.id.xm_formal);
		assertNotNull(simulate);
		assertNotNull(formal);
	}
}
