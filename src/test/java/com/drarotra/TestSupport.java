/*
 * Helpers that every test shares. launch resets the plugins' statics and builds the activity, set
 * writes one static field by reflection, and idle_until polls a condition while running the main
 * looper.
 */
package com.drarotra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarotra.CoreFramework.GCUnityPlayerActivity;
import com.drarotra.CoreFramework.LocalNotifications.LocalNotifications;
import com.drarotra.CoreFramework.NetworkState.GCNetworkState;
import com.drarotra.CoreFramework.Utilities.AdvertisingUtilities;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/*
 * The plugins cache their context, services and singletons in statics, once per process; Robolectric keeps
 * statics between tests, so each test starts them anew, then launches the activity as the launcher would.
 */
public class TestSupport
{
	/**
	 * Every name must match a field declared on that class exactly, or set throws
	 * NoSuchFieldException and the test fails in set-up. The intent may be null. setup() takes the
	 * activity through create, start and resume until it is visible.
	 */
	public static ActivityController<GCUnityPlayerActivity> launch(Intent intent) throws Exception
	{
		set(LocalNotifications.class, "s_context", null);
		set(LocalNotifications.class, "s_alarm_manager", null);
		set(LocalNotifications.class, "m_tapped_notification_identifier", "");
		set(GCLeanplumAndroid.class, "s_instance", null);
		set(GCLeanplumAndroid.class, "s_variables_map", new HashMap<String, Object>());
		set(GCNetworkState.class, "s_instance", null);
		set(AdvertisingUtilities.class, "s_activity_layout", null);
		set(GCIronSourceOfferwallAndroid.class, "s_instance", null);
		set(GCIronSourceOfferwallAndroid.class, "m_callback_object", null);
		set(GCAppsFlyer.class, "s_initialized", false);
		return Robolectric.buildActivity(GCUnityPlayerActivity.class, intent).setup();
	}

	public static void set(Class<?> owner, String name, Object value) throws Exception
	{
		// getDeclaredField finds private fields but only those declared on owner itself, not
		// inherited ones. The null receiver passed to set works only because these fields are
		// static.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	// Runs the main looper until the condition holds, for work that comes back from other threads
	public static void idle_until(BooleanSupplier condition) throws InterruptedException
	{
		// A 15-second limit, so a condition that never holds fails with "timed out" instead of
		// hanging the run.
		long deadline = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs the main-thread tasks posted so far, then sleeps 20 ms so other threads can
			// post their results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
