/*
 * Tests the install-referrer broadcast. The store's INSTALL_REFERRER intent, sent to this package,
 * must reach every receiver class named in the application's meta-data, where each entry maps a
 * class name to that action. The first test checks that AppsFlyer logs the referrer it got. The
 * second adds a class that does not exist and a RecordingReceiver, and checks that the missing
 * class is logged and skipped while the recorder still receives the intent.
 */
package com.drarotra.CoreFramework.SharedBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.drarotra.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest
{
	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private Application m_app;

	@Before
	public void set_up() throws Exception
	{
		TestSupport.launch(null);
		m_app = RuntimeEnvironment.getApplication();
		// AppsFlyer takes one referrer per two seconds in a process; each test is a new install
		AppsFlyerProperties.getInstance().set("referrer_timestamp", "0");
		// With debug logging on, AppsFlyer logs the referrer it receives, which the first test
		// searches for.
		AppsFlyerLib.getInstance().setDebugLog(true);
	}

	public static class RecordingReceiver extends BroadcastReceiver
	{
		/**
		 * Static so that the receiver instance the system creates and the test share one list; it
		 * outlives each test, so it is cleared before use.
		 */
		static final List<Intent> s_received = new ArrayList<>();

		@Override
		public void onReceive(Context context, Intent intent)
		{
			s_received.add(intent);
		}
	}

	// The store's broadcast to this package
	private void send_referrer(String referrer)
	{
		// setPackage limits delivery to this app's receivers, and idling the main looper lets them
		// run before the assertions.
		m_app.sendBroadcast(new Intent(INSTALL_REFERRER).setPackage(m_app.getPackageName()).putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void the_referrer_reaches_the_receiver_listed_in_the_meta_data()
	{
		send_referrer("utm_source=store");

		// Matches on the tag prefix and the message text, since AppsFlyer's log is the only sign
		// that the referrer arrived.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.startsWith("AppsFlyer") && log.msg.contains("referrer: utm_source=store")));
	}

	@Test
	public void a_listed_class_that_does_not_exist_is_skipped_and_the_others_receive() throws Exception
	{
		// Edits the installed package's meta-data in place, so the next broadcast sees the new
		// entries.
		Bundle meta_data = shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).applicationInfo.metaData;
		// The key is the class to load, here one that does not exist, and the value is the action
		// it handles.
		meta_data.putString("com.drarotra.NoSuchReceiver", INSTALL_REFERRER);
		meta_data.putString(RecordingReceiver.class.getName(), INSTALL_REFERRER);
		RecordingReceiver.s_received.clear();

		send_referrer("utm_source=store");

		assertTrue(ShadowLog.getLogsForTag("DraroTra").stream().anyMatch(log -> log.msg.contains("Failed to load class with name: com.drarotra.NoSuchReceiver")));
		// Loading the missing class failed and was logged, yet RecordingReceiver still got the
		// extra, so one bad entry does not stop the others.
		assertEquals("utm_source=store", RecordingReceiver.s_received.get(0).getStringExtra("referrer"));
	}
}
