package com.drarotra.CoreFramework.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.core.text.HtmlCompat;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtilities
{
	// This is the suffix that Unity appends to the package name for the PlayerPrefs file
	private static final String UNITY_PLAYERPREFS_FILENAME_SUFFIX = ".v2.playerprefs";

	public static final String NETWORK_TYPE_INVALID = "Invalid";
	public static final String NETWORK_TYPE_MOBILE = "Mobile";
	public static final String NETWORK_TYPE_NON_MOBILE = "NonMobile";

	/*
	 * Converts a value in dip to pixels using the display metrics of the current activity
	 */
	public static int convert_pixel_to_dip(int pixels)
	{
		// The value is treated as dip and the result is in pixels. For example, 50 at a density of
		// 2.0 gives 100.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, get_display_resolution());
	}

	/**
	 * Copies a file or a directory tree recursively. Existing destination files are overwritten
	 * and directories are created one level at a time with mkdir.
	 */
	private static void copy_files(File src, File dst)
	{
		if(src == null || dst == null)
		{
			return;
		}

		if(! src.exists())
		{
			Logger.log_error("DeviceUtilities: copy_file: src does not exist: " + src.getAbsolutePath());
			return;
		}

		if(src.isDirectory())
		{
			if(! dst.exists() && ! dst.mkdir())
			{
				Logger.log_error("DeviceUtilities: copy_file: Failed to make directory: " + dst.getAbsolutePath());
				return;
			}

			for(String filename: src.list())
			{
				copy_files(new File(src, filename), new File(dst, filename));
			}
		}
		else
		{
			// Both streams are closed when the copy ends, also when it fails.
			try(InputStream input_stream = new FileInputStream(src); OutputStream output_stream = new FileOutputStream(dst))
			{
				byte[] buffer = new byte[4096];
				int read;
				// read returns -1 at end of stream, which ends the loop.
				while((read = input_stream.read(buffer)) > 0)
				{
					output_stream.write(buffer, 0, read);
				}
			}
			catch(Exception e)
			{
				Logger.log_error("DeviceUtilities: copy_file: Failed to copy file: " + e.getMessage());
			}
		}
	}

	public static void copy_internal_files_to_external_storage(String source_subfolder, String destination_subfolder)
	{
		if(!is_external_storage_writeable())
		{
			Logger.log_warning("DeviceUtilities: copy_internal_files_to_external_storage: External storage not available for writing!");
			return;
		}

		Activity activity = NativeUtilities.get_activity();

		// The source is relative to the parent of getFilesDir, the app's data directory. For
		// example, "shared_prefs" becomes "<data dir>/shared_prefs" and an empty name copies the
		// whole data directory.
		String internal_path_suffix = TextUtils.isEmpty(source_subfolder) ? "" : "/" + source_subfolder;
		String internal_path = activity.getFilesDir().getParent() + internal_path_suffix;
		// An empty destination name falls back to the "internal_copy" folder under the app's
		// external files directory.
		String external_path = TextUtils.isEmpty(destination_subfolder) ? "internal_copy" : destination_subfolder;

		// Setting the src to internal copy
		File src = new File(internal_path);
		// Getting the external storage path, we use this as the destination
		File dst = activity.getExternalFilesDir(external_path);

		// We make sure the src exists and is a directory
		if(! src.exists() || ! src.isDirectory())
		{
			Logger.log_error("DeviceUtilities: copy_internal_files_to_external_storage: Failed to get internal storage path: " + src.getAbsolutePath());
			return;
		}
		// If the dst is invalid we bail, any other instances where we fail to make the destination path should be logged within copy_files
		else if(dst == null)
		{
			Logger.log_error("DeviceUtilities: copy_internal_files_to_external_storage: Failed to get external storage path!");
			return;
		}

		copy_files(src, dst);
	}

	public static long get_available_space_in_bytes(String path)
	{
		try
		{
			StatFs stat = new StatFs(path);

			return stat.getAvailableBytes();
		}
		catch (Exception e)
		{
			Logger.log_debug("DeviceUtilities: get_available_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
		}

		// Failure reports 0 bytes. is_enough_space_available then returns false for any
		// non-negative requirement.
		return 0;
	}

	public static String get_current_network_type()
	{
		Activity activity = NativeUtilities.get_activity();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Metered networks are reported as Mobile and all others as NonMobile; this method never
		// returns NETWORK_TYPE_INVALID.
		if(manager.isActiveNetworkMetered())
		{
			return NETWORK_TYPE_MOBILE;
		}
		else
		{
			return NETWORK_TYPE_NON_MOBILE;
		}
	}

	/*
	 * Returns the display metrics object for the current activity with resources, this is used to get the actual density and pixels
	 * of the device the game is playing on
	 */
	public static DisplayMetrics get_display_resolution()
	{
		Resources resources = NativeUtilities.get_activity().getResources();

		// Return the display metrics, see convert_pixel_to_dip for its use
		return resources.getDisplayMetrics();
	}

	public static String get_external_storage_path()
	{
		try
		{
			return NativeUtilities.get_activity().getExternalFilesDir(null).getAbsolutePath();
		}
		catch(Exception ex)
		{
			Logger.log_warning("DeviceUtilities: get_external_storage_path: Could not get external storage path");
			return "";
		}
	}

	public static String get_internal_storage_path()
	{
		try
		{
			return NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
		}
		catch(Exception ex)
		{
			Logger.log_error("DeviceUtilities: get_internal_storage_path: Could not get internal storage path!");
			return "";
		}
	}

	/**
	 * Returns -1 when no AudioManager is available. Otherwise returns the music stream level as a
	 * fraction of its range, e.g. volume 8 of min 1 and max 15 gives 0.5.
	 */
	public static float get_media_volume_percentage()
	{
		final Activity activity = NativeUtilities.get_activity();

		AudioManager audio_manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if(audio_manager == null)
		{
			return -1f;
		}

		float current_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float min_volume = 0.0f;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			min_volume = audio_manager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
		}
		float max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return (current_volume - min_volume) / (max_volume - min_volume);
	}

	/**
	 * Produces JSON keyed by the decoded pref name, e.g. {"score":{"type":"int","value":"12"}}.
	 * Keys that decode to the same string keep only the last one iterated.
	 */
	public static String get_player_prefs_and_metadata()
	{
		Activity activity = NativeUtilities.get_activity();
		Context context = activity.getApplicationContext();
		// Unity will name it based on the bundle_identifier and will name it #{bundle_id}.v2.playerprefs
		String playerprefs_file_name = context.getPackageName() + UNITY_PLAYERPREFS_FILENAME_SUFFIX;
		SharedPreferences shared_preferences = context.getSharedPreferences(playerprefs_file_name, Context.MODE_PRIVATE);
		// Getting a key value set
		Map<String, ?> key_value_set = shared_preferences.getAll();
		// Checking if no prefs were created, if that's the case we would return an empty string to Unity so that they know not to read some empty data
		if(key_value_set.size() == 0)
		{
			return "";
		}
		Logger.log_debug("DeviceUtilities: get_player_prefs_and_metadata: Found  " + key_value_set.size() + " prefs in PlayerPrefs.");
		// Making a new map that we would serialize
		Map<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

		// Looping through all of the prefs we got from reading PlayerPrefs.
		for(Map.Entry<String, ?> entry : key_value_set.entrySet())
		{
			// Initialized here so the failure log has a value; on failure it is still empty, not
			// the raw key.
			String entry_key = "";
			// The keys are URL encoded, so we need to decode them using UTF-8.
			try
			{
				entry_key = URLDecoder.decode(entry.getKey(), "UTF-8");
			}
			catch(Exception e)
			{
				Logger.log_debug("DeviceUtilities: get_player_prefs_and_metadata: Failed to decode Key: " + entry_key + " with exception " + e);
				// We don't want to add anything that we cannot process.
				continue;
			}
			HashMap<String, String> sub_map = new HashMap<String, String>();

			Object value = entry.getValue();
			// Unity stores their data as a String, float, and int, so we record the type along with the value
			// Note: Unity stores Booleans as an Integer with 0 being false and 1 being true, so they would be handled by the int case.
			if(value instanceof String)
			{
				sub_map.put("type", "string");
			}
			else if(value instanceof Integer)
			{
				sub_map.put("type", "int");
			}
			else if(value instanceof Float)
			{
				sub_map.put("type", "float");
			}
			else
			{
				// Any other value type cannot be handled, so we log it and skip it.
				Logger.log_debug("DeviceUtilities: get_player_prefs_and_metadata: Detected a value that wasn't a string, int, or float! Key: " + entry_key);
				continue;
			}
			// String.valueOf keeps Java formatting, so a float like 1 becomes "1.0".
			sub_map.put("value", String.valueOf(value));
			map.put(entry_key, sub_map);
		}

		// Converting the map to a json string
		Gson gson = new Gson();
		return gson.toJson(map);
	}

	public static long get_total_space_in_bytes(String path)
	{
		try
		{
			StatFs stat = new StatFs(path);

			return stat.getTotalBytes();
		}
		catch (Exception e)
		{
			Logger.log_debug("DeviceUtilities: get_total_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
		}

		return 0;
	}

	public static boolean is_enough_space_available(String path, long required_space)
	{
		// Strictly greater, so exactly the required amount counts as not enough.
		return get_available_space_in_bytes(path) > required_space;
	}

	public static boolean is_external_storage_writeable()
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return true;
		}

		return false;
	}

	public static void show_generic_dialog_activity(int request_id, String title, String message, String positive_text, String negative_text)
	{
		show_generic_dialog_activity(request_id, title, message, positive_text, negative_text, false);
	}

	/**
	 * Must be called on a thread with a Looper, normally the UI thread. The dialog is not
	 * cancelable, so the player can only leave through a button; each button sends request_id back
	 * to Unity.
	 */
	public static void show_generic_dialog_activity(final int request_id, final String title, final String message, final String positive_text, final String negative_text, final boolean html_negative)
	{
		Activity activity = NativeUtilities.get_activity();
		if(activity == null)
		{
			return;
		}

		// An empty or null positive label falls back to "OK".
		final String _positive_text = TextUtils.isEmpty(positive_text) ? "OK" : positive_text;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(_positive_text, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				NativeUtilities.send_message("onGenericDialogButtonClickedPositive", String.valueOf(request_id));
			}
		});

		// Without negative text the dialog has only the positive button.
		if(!TextUtils.isEmpty(negative_text))
		{
			if(html_negative)
			{
				// The negative text is inserted into HTML unescaped, so markup characters in it
				// are interpreted.
				builder.setNegativeButton(HtmlCompat.fromHtml("<b>" + negative_text + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
					}
				});
			}
			else
			{
				builder.setNegativeButton(negative_text, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
					}
				});
			}
		}

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void simulate_back_button()
	{
		// sendKeyDownUpSync blocks until the event is handled and throws if called from the main
		// application thread.
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
