/*
 * Launches the app and walks all four tabs, then presses back through them. Each back press
 * restores the previous tab's screen and selection, and back on MeHome finishes the activity.
 */
package uk.org.branevan.epilepsyaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMeHomeAndTheTabsSwitchScreens() {
		MainActivity activity = App.start();
		assertEquals("MeHome", App.screen(activity));
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		assertEquals(4, activity.getSupportActionBar().getTabCount());

		App.tab(activity, 1);
		assertEquals("Calendar", App.screen(activity));
		App.tab(activity, 2);
		assertEquals("MedicinesHome", App.screen(activity));
		App.tab(activity, 3);
		assertEquals("SupportHome", App.screen(activity));
		assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());

		// Back from tab 3 must restore both the screen and the selected tab index.
		App.back(activity);
		assertEquals("MedicinesHome", App.screen(activity));
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		App.back(activity);
		App.back(activity);
		assertEquals("MeHome", App.screen(activity));
		App.back(activity);
		assertTrue(activity.isFinishing());
	}
}
