/*
 * Tests GCAppsFlyer against the AppsFlyer SDK with its debug log turned on, judging each outcome
 * by the lines in Robolectric's captured log. The SDK sends events off the test thread, so
 * idle_until runs the main looper until the expected log line appears. set_up first resets
 * GCAppsFlyer's initialized flag through TestSupport.launch, so each test must call initialize
 * itself.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCAppsFlyerTest
{
	@Before
	public void set_up() throws Exception
	{
		TestSupport.launch(null);
		AppsFlyerLib.getInstance().setDebugLog(true);
	}

	private static boolean logged(String text)
	{
		// Substring match over every message logged so far, from the plugin and the SDK alike.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void an_event_reaches_the_sdk_for_the_customer() throws Exception
	{
		GCAppsFlyer.initialize("dev_key", "customer1");
		assertEquals("customer1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));

		GCAppsFlyer.track_event("purchase", "{\"price\":3,\"currency\":\"EUR\"}");
		TestSupport.idle_until(() -> logged("sendTrackingWithEvent: purchase"));

		GCAppsFlyer.set_customer_id("customer2");
		assertEquals("customer2", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
	}

	@Test
	public void events_are_dropped_without_a_key_or_a_name() throws Exception
	{
		// An empty dev key leaves the plugin uninitialized, so the next event is dropped and only
		// a log line is written.
		GCAppsFlyer.initialize("", "customer1");
		GCAppsFlyer.track_event("level_up", null);
		assertTrue(logged("System not initialized"));

		GCAppsFlyer.initialize("dev_key", "customer1");
		GCAppsFlyer.track_event("", "{}");
		assertTrue(logged("event_name was null or empty"));

		// The SDK takes events in order: once a later one is there, the dropped ones would have been too
		GCAppsFlyer.track_event("marker", null);
		TestSupport.idle_until(() -> logged("sendTrackingWithEvent: marker"));
		assertFalse(logged("sendTrackingWithEvent: level_up"));
		// An event with an empty name would have logged this line with nothing after the colon.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.endsWith("sendTrackingWithEvent: ")));
	}

	@Test
	public void parameters_that_are_not_json_are_logged_and_the_event_still_goes_out() throws Exception
	{
		GCAppsFlyer.initialize("dev_key", "customer1");
		// The broken JSON only produces a log line; the event itself is still expected to reach
		// the SDK.
		GCAppsFlyer.track_event("level_up", "{not json");

		assertTrue(logged("error parsing parameters_json"));
		TestSupport.idle_until(() -> logged("sendTrackingWithEvent: level_up"));
	}
}
