package com.drarotra.CoreFramework.Utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

public class MarketUtilities
{
	/*
	 * Gets the first installation time of an application
	 */
	public static long get_first_install_time(String package_name)
	{
		Activity activity = NativeUtilities.get_activity();
		PackageManager pm = activity.getPackageManager();

		try
		{
			PackageInfo pi = pm.getPackageInfo(package_name, 0);

			return pi.firstInstallTime;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Logger.log_error("MarketUtilities: get_first_install_time: Encountered exception getting install time: " + e.getMessage());
		}

		return -1;
	}

	/*
	 * Gets the last update time of an application
	 */
	public static long get_last_update_time(String package_name)
	{
		Activity activity = NativeUtilities.get_activity();
		PackageManager pm = activity.getPackageManager();

		try
		{
			PackageInfo pi = pm.getPackageInfo(package_name, 0);

			return pi.lastUpdateTime;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Logger.log_error("MarketUtilities: get_last_update_time: Encountered exception getting install time: " + e.getMessage());
		}

		return -1;
	}

	/*
	 * Checks if an application is installed by performing package lookup with package manager
	 */
	public static boolean is_application_installed(String package_name)
	{
		// Only NameNotFoundException maps to not installed; other exceptions propagate to the
		// caller.
		boolean found = true;
		Activity activity = NativeUtilities.get_activity();
		PackageManager pm = activity.getPackageManager();

		try
		{
			PackageInfo info = pm.getPackageInfo(package_name, 0);
			if(info == null)
			{
				found = false;
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			found = false;
		}

		return found;
	}

	/*
	 * Launches the specified application activity if found, if not this will launch the market
	 */
	public static void launch_application(String package_name, boolean try_market_if_error)
	{
		Activity activity = NativeUtilities.get_activity();
		PackageManager pm = activity.getPackageManager();

		// A null intent means the package is missing or has no launcher activity. Without
		// try_market_if_error that case is silently ignored.
		Intent intent = pm.getLaunchIntentForPackage(package_name);
		if(intent != null)
		{
			// NEW_TASK starts the other app in its own task rather than on top of the game's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
			activity.startActivity(intent);
		}
		else if(try_market_if_error)
		{
			open_market(package_name);
		}
	}

	/*
	 * Opens the Android market, or internet version of the market if market reference fails,
	 * with the specified package name where that package would normally exist on the Android shop
	 */
	public static void open_market(String package_name)
	{
		final Intent in = new Intent();
		// Flags and action are set once and shared by both the store and web attempts.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		in.setAction(Intent.ACTION_VIEW);

		Activity activity = NativeUtilities.get_activity();

		try
		{
			in.setData(Uri.parse("market://details?id=" + package_name));
			activity.startActivity(in);
		}
		catch(ActivityNotFoundException anfe)
		{
			// The web fallback is not guarded; if no browser handles it, ActivityNotFoundException
			// reaches the caller.
			in.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
			activity.startActivity(in);
		}
	}
}
