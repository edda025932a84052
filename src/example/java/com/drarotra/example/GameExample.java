/*
 * Runs the game's startup under Robolectric as one walk-through test and prints what each call
 * returns. It launches GCUnityPlayerActivity from the package's launch intent, then schedules two
 * notifications given as JSON strings built by notification, lists the received ones and prints
 * the device identifier. Last, it shows a dialog, clicks its positive button and idles the main
 * looper, so the reply queued for the game has run before the Unity-tagged log is read.
 */
package com.drarotra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarotra.CoreFramework.GCUnityPlayerActivity;
import com.drarotra.CoreFramework.LocalNotifications.LocalNotification;
import com.drarotra.CoreFramework.LocalNotifications.LocalNotifications;
import com.drarotra.CoreFramework.UserIDs.GCUserIDs;
import com.drarotra.CoreFramework.Utilities.DeviceUtilities;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/*
 * The example: the launcher starts the game, then the game makes a few of the calls that its C# makes
 * (mvn -B test -Dtest=GameExample)
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	/**
	 * Builds the JSON string for one notification; fire_date is written with
	 * LocalNotification.DATE_FORMAT so the text matches the format that class declares.
	 */
	private static String notification(String identifier, long fire_time, String title) throws Exception
	{
		return new JSONObject()
				.put("identifier_name", identifier)
				.put("fire_date", LocalNotification.DATE_FORMAT.format(new Date(fire_time)))
				.put("ticker_text", title)
				.put("alert_title", title)
				.put("alert_body", "Tap to play")
				.toString();
	}

	@Test
	public void run() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Starting from the launch intent matches a tap on the app icon; setup() takes the
		// activity through create, start and resume, and that is where GCUnityPlayerActivity
		// passes onCreate on to the plugins.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(GCUnityPlayerActivity.class, launch).setup();

		long now = System.currentTimeMillis();
		// daily_bonus fires a minute ago and come_back 24 * 3600 * 1000 = 86,400,000 ms (one day)
		// ahead, so only daily_bonus is already due and counts as received.
		LocalNotifications.schedule_local_notifications(new String[] {
				notification("daily_bonus", now - 60 * 1000, "Your daily bonus is ready"),
				notification("come_back", now + 24 * 3600 * 1000, "We miss you") });
		for(String received : LocalNotifications.get_all_received_local_notifications())
		{
			System.out.println("received notification: " + received);
		}

		System.out.println("device unique identifier: " + GCUserIDs.system_info_device_unique_identifier());

		DeviceUtilities.show_generic_dialog_activity(1, "Welcome", "Thanks for playing!", "Play", "Later");
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click left queued on the main looper; DeviceUtilitiesTest's
		// sent_to_game idles the same way before it reads the Unity log.
		shadowOf(Looper.getMainLooper()).idle();
		// The Unity stand-in logs what it would hand to the game
		ShadowLog.getLogsForTag("Unity").forEach(log -> System.out.println("to the game: " + log.msg));
	}
}
