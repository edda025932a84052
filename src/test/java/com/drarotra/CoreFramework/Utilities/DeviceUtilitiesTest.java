/*
 * Tests DeviceUtilities against a launched activity. It covers storage paths, free and total space
 * and copying files; display, network and volume information; PlayerPrefs read back as JSON; and
 * the generic dialog whose button presses are sent to the game. Messages to the game are checked
 * through sent_to_game, which idles the main looper and then looks for the matching Unity-tagged
 * log line.
 */
package com.drarotra.CoreFramework.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Environment;
import android.view.View;

import com.drarotra.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest
{
	private Activity m_activity;

	@Before
	public void set_up() throws Exception
	{
		m_activity = TestSupport.launch(null).get();
	}

	private static boolean sent_to_game(String method, String message)
	{
		// Idles first so that any messages still queued on the main looper have been sent.
		shadowOf(Looper.getMainLooper()).idle();
		// A message shows up as a Unity-tagged log line ending in .method(message), for example
		// .onGenericDialogButtonClickedNegative(7).
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.endsWith("." + method + "(" + message + ")"));
	}

	@Test
	public void storage_paths_space_and_copies() throws Exception
	{
		assertEquals(m_activity.getFilesDir().getAbsolutePath(), DeviceUtilities.get_internal_storage_path());
		assertEquals(m_activity.getExternalFilesDir(null).getAbsolutePath(), DeviceUtilities.get_external_storage_path());

		String path = DeviceUtilities.get_internal_storage_path();
		// Registers 100 blocks in total, 20 free and 10 available, so available space is 10 *
		// BLOCK_SIZE and total space is 100 * BLOCK_SIZE.
		ShadowStatFs.registerStats(path, 100, 20, 10);
		long available = 10L * ShadowStatFs.BLOCK_SIZE;
		assertEquals(available, DeviceUtilities.get_available_space_in_bytes(path));
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, DeviceUtilities.get_total_space_in_bytes(path));
		// The check is strict: it holds for available - 1 bytes but not for exactly available.
		assertTrue(DeviceUtilities.is_enough_space_available(path, available - 1));
		assertFalse(DeviceUtilities.is_enough_space_available(path, available));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(DeviceUtilities.is_external_storage_writeable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DeviceUtilities.is_external_storage_writeable());

		// The source folder sits next to files/ under the app's data directory, which is why it is
		// built from getFilesDir().getParentFile().
		File saves = new File(m_activity.getFilesDir().getParentFile(), "saves");
		new File(saves, "slots").mkdirs();
		Files.write(new File(saves, "slots/1.dat").toPath(), "level 3".getBytes(StandardCharsets.UTF_8));
		// The saves tree is copied with its subfolders into the external files folder named
		// backup.
		DeviceUtilities.copy_internal_files_to_external_storage("saves", "backup");
		File copy = new File(m_activity.getExternalFilesDir("backup"), "slots/1.dat");
		assertEquals("level 3", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void device_info_comes_from_the_activity() throws Exception
	{
		assertSame(m_activity.getResources().getDisplayMetrics(), DeviceUtilities.get_display_resolution());
		// xhdpi sets the density to 2.0, and convert_pixel_to_dip(50) is expected to give 50 * 2 =
		// 100.
		assertEquals(100, DeviceUtilities.convert_pixel_to_dip(50));

		ConnectivityManager connectivity = m_activity.getSystemService(ConnectivityManager.class);
		// A connected TYPE_MOBILE network gives NETWORK_TYPE_MOBILE, and the Wi-Fi one below gives
		// NETWORK_TYPE_NON_MOBILE.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(DeviceUtilities.NETWORK_TYPE_MOBILE, DeviceUtilities.get_current_network_type());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(DeviceUtilities.NETWORK_TYPE_NON_MOBILE, DeviceUtilities.get_current_network_type());

		AudioManager audio = m_activity.getSystemService(AudioManager.class);
		shadowOf(audio).setStreamMinVolume(1);
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		// With a range of 1 to 15 and the level at 8, (8 - 1) / (15 - 1) = 0.5, so the percentage
		// is measured from the minimum, not from zero.
		assertEquals(0.5f, DeviceUtilities.get_media_volume_percentage(), 0.0001f);

		// PlayerPrefs live in the package's .v2.playerprefs preferences, and the key high%20score
		// is stored URL-encoded.
		m_activity.getSharedPreferences(m_activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
				.putInt("high%20score", 12).putString("name", "Ann").putFloat("speed", 1.5f).putBoolean("sound", true).commit();
		JSONObject prefs = new JSONObject(DeviceUtilities.get_player_prefs_and_metadata());
		// Four prefs are written but three come back; the int, string and float keys are checked
		// below, so the boolean is the one left out.
		assertEquals(3, prefs.length());
		// Keys come back decoded, so high%20score becomes "high score", and each value is an
		// object holding its type and its value as text, e.g. 12 as "12".
		assertEquals("int", prefs.getJSONObject("high score").getString("type"));
		assertEquals("12", prefs.getJSONObject("high score").getString("value"));
		assertEquals("string", prefs.getJSONObject("name").getString("type"));
		assertEquals("1.5", prefs.getJSONObject("speed").getString("value"));
	}

	@Test
	public void the_dialog_sends_the_clicked_button_to_the_game() throws Exception
	{
		DeviceUtilities.show_generic_dialog_activity(7, "Quit?", "Progress is saved.", "Yes", "No", true);
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button sends onGenericDialogButtonClickedNegative with the dialog id 7 as
		// text.
		assertTrue(sent_to_game("onGenericDialogButtonClickedNegative", "7"));

		DeviceUtilities.show_generic_dialog_activity(8, "Saved", "Done.", "Yes", "No");
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button sends onGenericDialogButtonClickedPositive with id 8.
		assertTrue(sent_to_game("onGenericDialogButtonClickedPositive", "8"));

		// As the game calls it: off the main thread, which the key's sync waits on
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread back = new Thread(DeviceUtilities::simulate_back_button);
		// An exception thrown on that thread is caught by the handler and stored, so the test
		// thread can assert on it afterwards.
		back.setUncaughtExceptionHandler((thread, error) -> failure.set(error));
		back.start();
		// Waits for the thread to end while the main looper keeps idling, which is what lets the
		// thread's wait complete.
		TestSupport.idle_until(() -> !back.isAlive());
		assertNull(failure.get());
	}

	@Test
	public void an_empty_positive_label_becomes_ok_and_no_negative_text_gives_one_button()
	{
		// Empty and null are handled differently: the empty positive label gets the default OK,
		// while the null negative label leaves the negative button GONE.
		DeviceUtilities.show_generic_dialog_activity(9, "Info", "Hello", "", null);

		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
