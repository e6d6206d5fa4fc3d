package uk.org.branevan.epilepsyaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMeHome() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity a = c.get();
		assertEquals("MeHome", a.getSupportFragmentManager().findFragmentById(android.R.id.content).getTag());
		assertEquals(4, a.getSupportActionBar().getTabCount());
		assertTrue(RuntimeEnvironment.getApplication() instanceof EAApplication);
	}
}
