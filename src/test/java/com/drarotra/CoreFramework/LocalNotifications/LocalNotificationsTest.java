/*
 * Tests LocalNotifications end to end under Robolectric. Notifications go in as JSON strings; each
 * is stored in notifications.dat through NotificationsFileHelper and given one alarm, and sending
 * an alarm's PendingIntent posts the stored notification. Each test starts with the player
 * activity launched and reads alarms and posted notifications back through Robolectric's shadows.
 * The tests cover rebooting, taps reported as pressed, which notifications count as received,
 * cancelling versus clearing, and input that is malformed or repeated.
 */
package com.drarotra.CoreFramework.LocalNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.drarotra.CoreFramework.GCUnityPlayerActivity;
import com.drarotra.TestSupport;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest
{
	/**
	 * One hour in milliseconds, 3600 * 1000 = 3,600,000, used to put fire times clearly in the
	 * future or the past.
	 */
	private static final long HOUR = 3600 * 1000;

	private Application m_app;

	@Before
	public void set_up() throws Exception
	{
		// Every test begins with the player activity launched and no notification intent.
		TestSupport.launch(null);
		m_app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Every notification uses channel rewards; icon_name is added only when it is given, so null
	 * tests the default icon.
	 */
	private static String notification(String identifier, long fire_time, String icon_name) throws Exception
	{
		JSONObject json = new JSONObject()
				.put("identifier_name", identifier)
				.put("fire_date", LocalNotification.DATE_FORMAT.format(new Date(fire_time)))
				.put("ticker_text", identifier + " ticker")
				.put("alert_title", identifier + " title")
				.put("alert_body", identifier + " body")
				.put("channel_id", "rewards");
		return icon_name == null ? json.toString() : json.put("icon_name", icon_name).toString();
	}

	private List<ScheduledAlarm> alarms()
	{
		// The alarms still pending in the shadow AlarmManager; the tests index them in the order
		// they were scheduled.
		return shadowOf(m_app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private NotificationManager notification_manager()
	{
		return m_app.getSystemService(NotificationManager.class);
	}

	// Delivers the alarm's own PendingIntent, as the alarm manager does at the fire time
	private Notification fire(ScheduledAlarm alarm) throws Exception
	{
		// send() runs the alarm's own PendingIntent, so the notification is posted through the
		// same receiver path a real alarm would take.
		alarm.operation.send();
		// The receiver's work is queued on the main looper; idling runs it before the posted list
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(notification_manager()).getAllNotifications();
		// The newest posted notification is the one this alarm produced, as long as each call
		// fires only one alarm.
		return posted.get(posted.size() - 1);
	}

	private static Intent content_intent(Notification notification)
	{
		// Returns the intent inside the notification's content PendingIntent, which is what a tap
		// would deliver.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static long seconds(long time)
	{
		// Drops the milliseconds, e.g. 5,123,456 becomes 5,123,000, because a fire time travels as
		// fire_date text and the alarm trigger comes back without milliseconds.
		return time / 1000 * 1000;
	}

	@Test
	public void scheduling_stores_each_notification_and_sets_its_alarm() throws Exception
	{
		// second is an hour after first, so the alarms are expected in that order.
		long first = System.currentTimeMillis() + HOUR, second = first + HOUR;
		LocalNotifications.schedule_local_notifications(new String[] { notification("a", first, null), notification("b", second, null) });

		// Each notification is written to the file as well as getting an alarm.
		assertEquals(2, NotificationsFileHelper.get_notifications_from_file(m_app).length);
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		assertEquals(seconds(first), alarms.get(0).getTriggerAtMs());
		assertEquals(seconds(second), alarms.get(1).getTriggerAtMs());
	}

	@Test
	public void a_fired_alarm_posts_the_stored_notification() throws Exception
	{
		LocalNotifications.schedule_local_notifications(new String[] { notification("a", System.currentTimeMillis() + HOUR, null) });

		Notification posted = fire(alarms().get(0));

		assertEquals("a title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("a body", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("a ticker", posted.tickerText.toString());
		assertEquals("rewards", posted.getChannelId());
		// With no icon_name, the small icon is the drawable named default_notification_icon.
		assertEquals(m_app.getResources().getIdentifier("default_notification_icon", "drawable", m_app.getPackageName()), posted.getSmallIcon().getResId());
		// A tap on the notification opens GCUnityPlayerActivity.
		assertEquals(GCUnityPlayerActivity.class.getName(), content_intent(posted).getComponent().getClassName());
	}

	@Test
	public void an_unknown_icon_name_falls_back_to_the_default_icon() throws Exception
	{
		LocalNotifications.schedule_local_notifications(new String[] { notification("a", System.currentTimeMillis() + HOUR, "no_such_icon") });

		Notification posted = fire(alarms().get(0));

		int default_icon = m_app.getResources().getIdentifier("default_notification_icon", "drawable", m_app.getPackageName());
		// getIdentifier returns 0 for a missing resource, so without this guard the next check
		// could pass for the wrong reason.
		assertTrue(default_icon != 0);
		assertEquals(default_icon, posted.getSmallIcon().getResId());
	}

	@Test
	public void after_a_reboot_only_future_alarms_are_set_again() throws Exception
	{
		// The file outlives the reboot; the alarms don't
		long future = System.currentTimeMillis() + HOUR;
		// Both entries are written straight to the file with no alarm: past fires an hour before
		// now and future an hour after.
		NotificationsFileHelper.add_notification_to_file(new LocalNotification(notification("past", future - 2 * HOUR, null)), m_app);
		NotificationsFileHelper.add_notification_to_file(new LocalNotification(notification("future", future, null)), m_app);

		// The boot broadcast goes to the app's receiver, and idling lets that receiver run before
		// the alarms are checked.
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Only the entry still ahead gets an alarm again; past is not set for a time already gone.
		assertEquals(1, alarms().size());
		assertEquals(seconds(future), alarms().get(0).getTriggerAtMs());
	}

	@Test
	public void a_tapped_notification_is_reported_pressed_among_the_received() throws Exception
	{
		long now = System.currentTimeMillis();
		// Both fire times are already past, two minutes and one minute ago, so both count as
		// received.
		LocalNotifications.schedule_local_notifications(new String[] { notification("a", now - 2 * 60000, null), notification("b", now - 60000, null) });
		// Firing each alarm posts its notification, and content_intent takes out the intent a tap
		// on it would send.
		Intent tap_a = content_intent(fire(alarms().get(0)));
		Intent tap_b = content_intent(fire(alarms().get(1)));

		// The app starts from the tap on a
		ActivityController<GCUnityPlayerActivity> tapped = Robolectric.buildActivity(GCUnityPlayerActivity.class, tap_a).setup();
		// Starting the activity from tap_a's intent marks a as pressed and leaves b unpressed;
		// was_pressed comes back as the text "true" or "false".
		assertEquals("true", received_was_pressed("a"));
		assertEquals("false", received_was_pressed("b"));

		// The running app is brought back by a tap on b
		tapped.newIntent(tap_b);
		// A new intent moves the mark, so b is now pressed and a is not; only the latest tap
		// counts.
		assertEquals("false", received_was_pressed("a"));
		assertEquals("true", received_was_pressed("b"));
	}

	private static String received_was_pressed(String identifier) throws Exception
	{
		// Returns was_pressed for the first received entry with this identifier, or null when none
		// matches.
		for(String received : LocalNotifications.get_all_received_local_notifications())
		{
			JSONObject json = new JSONObject(received);
			if(identifier.equals(json.getString("identifier_name")))
			{
				return json.getString("was_pressed");
			}
		}
		return null;
	}

	@Test
	public void only_notifications_already_due_are_received() throws Exception
	{
		long now = System.currentTimeMillis();
		// No alarm is fired here, yet due counts as received because its fire time has passed;
		// ahead, an hour off, does not.
		LocalNotifications.schedule_local_notifications(new String[] { notification("due", now - 60000, null), notification("ahead", now + HOUR, null) });

		String[] received = LocalNotifications.get_all_received_local_notifications();

		assertEquals(1, received.length);
		assertEquals("due", new JSONObject(received[0]).getString("identifier_name"));
	}

	@Test
	public void cancel_all_cancels_alarms_and_shown_notifications_and_clear_deletes_the_file() throws Exception
	{
		long now = System.currentTimeMillis();
		LocalNotifications.schedule_local_notifications(new String[] { notification("a", now + HOUR, null), notification("b", now + 2 * HOUR, null) });
		// One alarm is fired so that a shown notification exists to cancel, alongside the alarm
		// still pending.
		fire(alarms().get(0));

		LocalNotifications.cancel_all_local_notifications();

		// Cancelling removes the pending alarm and the shown notification but keeps
		// notifications.dat; only clear_local_notifications deletes the file.
		assertEquals(0, alarms().size());
		assertEquals(0, shadowOf(notification_manager()).size());
		assertTrue(m_app.getFileStreamPath("notifications.dat").exists());

		LocalNotifications.clear_local_notifications();

		assertFalse(m_app.getFileStreamPath("notifications.dat").exists());
	}

	@Test
	public void bad_and_repeated_notifications_are_skipped_and_the_rest_scheduled() throws Exception
	{
		String good = notification("a", System.currentTimeMillis() + HOUR, null);

		// "not json" fails and is logged as an error scheduling notification, and the second copy
		// of good is dropped as a repeat, leaving one stored entry and one alarm.
		LocalNotifications.schedule_local_notifications(new String[] { "not json", good, good });

		assertEquals(1, NotificationsFileHelper.get_notifications_from_file(m_app).length);
		assertEquals(1, alarms().size());
		assertTrue(ShadowLog.getLogsForTag("DraroTra").stream().anyMatch(log -> log.msg.contains("error scheduling notification")));
	}
}
