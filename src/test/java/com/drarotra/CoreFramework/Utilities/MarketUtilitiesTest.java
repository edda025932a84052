/*
 * Tests MarketUtilities against Robolectric's package manager. Each test registers fake apps with
 * intent filters through install, calls the utility, and then reads the intent it started through
 * next_started. set_up must run first: it launches the activity whose package manager and
 * started-intent queue every helper uses. It also turns on activity checking, so an intent that no
 * installed filter matches fails instead of being recorded. The store tests depend on this,
 * because only the fake app that matches the intent can receive it.
 */
package com.drarotra.CoreFramework.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.drarotra.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilitiesTest
{
	private static final String OTHER_GAME = "com.other.game";

	private Activity m_activity;
	private ShadowPackageManager m_packages;

	@Before
	public void set_up() throws Exception
	{
		m_activity = TestSupport.launch(null).get();
		m_packages = shadowOf(m_activity.getPackageManager());
		// Starting an activity that nothing handles fails, as on a device
		shadowOf(m_activity.getApplication()).checkActivities(true);
	}

	// An app whose activity handles the given action, category and scheme
	private void install(String package_name, String action, String category, String scheme)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = package_name;
		// Fixed times let the first test check that get_first_install_time and
		// get_last_update_time pass the package's values through unchanged.
		info.firstInstallTime = 1000;
		info.lastUpdateTime = 2000;
		m_packages.installPackage(info);
		// The component is registered first so the filter below has an activity to attach to. Its
		// class name is only a placeholder that nothing starts by name.
		ComponentName activity = new ComponentName(package_name, package_name + ".Main");
		m_packages.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// Only the store and browser fakes take a scheme. A launcher filter has no data scheme, so
		// it matches intents that carry no data.
		if(scheme != null)
		{
			filter.addDataScheme(scheme);
		}
		m_packages.addIntentFilterForActivity(activity, filter);
	}

	private Intent next_started()
	{
		// Returns the oldest started intent not yet read, or null when none was started. The store
		// test relies on that null.
		return shadowOf(m_activity).getNextStartedActivity();
	}

	@Test
	public void other_apps_are_looked_up_and_launched() throws Exception
	{
		install(OTHER_GAME, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);

		assertEquals(1000, MarketUtilities.get_first_install_time(OTHER_GAME));
		assertEquals(2000, MarketUtilities.get_last_update_time(OTHER_GAME));
		assertTrue(MarketUtilities.is_application_installed(OTHER_GAME));

		MarketUtilities.launch_application(OTHER_GAME, true);
		Intent launched = next_started();
		assertEquals(OTHER_GAME, launched.getComponent().getPackageName());
		// The launch intent is expected to carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void an_app_without_a_launch_intent_opens_its_store_page_when_asked() throws Exception
	{
		// Only the store app is installed, so OTHER_GAME has no launch intent and a market: URI is
		// the only intent that can be started.
		install("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");

		// With false, a missing app starts nothing, so the started-intent queue stays empty.
		MarketUtilities.launch_application(OTHER_GAME, false);
		assertNull(next_started());

		MarketUtilities.launch_application(OTHER_GAME, true);
		assertEquals("market://details?id=" + OTHER_GAME, next_started().getDataString());
	}

	@Test
	public void without_a_store_app_the_web_page_opens() throws Exception
	{
		// No app handles market: here, so open_market is expected to fall back to the http store
		// page, which the fake browser handles.
		install("com.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");

		MarketUtilities.open_market(OTHER_GAME);

		assertEquals("http://play.google.com/store/apps/details?id=" + OTHER_GAME, next_started().getDataString());
	}

	@Test
	public void a_missing_package_has_no_times_and_is_not_installed()
	{
		// -1 marks a package that the package manager doesn't know.
		assertEquals(-1, MarketUtilities.get_first_install_time("com.absent"));
		assertEquals(-1, MarketUtilities.get_last_update_time("com.absent"));
		assertFalse(MarketUtilities.is_application_installed("com.absent"));
	}
}
