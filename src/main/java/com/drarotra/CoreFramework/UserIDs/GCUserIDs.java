package com.drarotra.CoreFramework.UserIDs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.drarotra.CoreFramework.Crypto.CryptoUtilities;
import com.drarotra.CoreFramework.DevicePermissions.DevicePermissions;
import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.GooglePlayServices.GooglePlayServicesActivityListener;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

import java.util.Locale;

public class GCUserIDs
{
	public static String get_advertiser_id()
	{
		return GooglePlayServicesActivityListener.get_google_advertising_id();
	}

	public static String get_android_id(Context context)
	{
		// The ID is lowercased with Locale.ROOT so the result does not depend on the device
		// language.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(id != null)
		{
			id = id.toLowerCase(Locale.ROOT);
		}

		// Reject missing or short IDs and a known ID shared by many devices
		if(id != null && id.length() > 14 && !id.equals("9774d56d682e549c"))
		{
			return id;
		}

		return null;
	}

	public static String get_vendor_id()
	{
		// Returns an empty string rather than null when no activity is available.
		Context context = NativeUtilities.get_activity();
		if(context == null)
		{
			return "";
		}
		
		// Returns an empty string as well when the device has no Android ID.
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id == null)
		{
			return "";
		}

		// The "gc_" prefix makes this hash differ from an MD5 of the bare Android ID.
		String salted_android_id = "gc_" + android_id.toLowerCase(Locale.ROOT);
		return CryptoUtilities.md5_string(salted_android_id);
	}

	public static String get_wifi_mac_address(Context context)
	{
		// Returns null both when the permission is missing and when the address cannot be read;
		// callers cannot tell the two apart.
		if(!DevicePermissions.is_permission_granted(Manifest.permission.ACCESS_WIFI_STATE))
		{
			Logger.log_debug("GCUserIDs: get_wifi_mac_address: ACCESS_WIFI_STATE permission denied!");
			return null;
		}

		try
		{
			WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi_manager.getConnectionInfo();
			String addr = info.getMacAddress();
			if(addr != null)
			{
				return addr;
			}
		}
		catch(Exception ex)
		{
			Logger.log_debug("GCUserIDs: get_wifi_mac_address: Encountered exception: " + ex.getMessage());
		}

		return null;
	}

	public static String system_info_device_unique_identifier()
	{
		Activity activity = NativeUtilities.get_activity();
		// Preference order: Android ID, then Wi-Fi MAC, then the zero fallback; whichever is
		// chosen is hashed the same way.
		String address = get_android_id(activity);

		if(address == null)
		{
			address = get_wifi_mac_address(activity);
		}
		
		// Worst case, when neither the Android ID nor the Mac address is available, fall back to a string of zeros
		if(address == null)
		{
			address = "00000000000000000000000000000000";
		}

		// We return the md5 hashed address so that we can send it over to Unity as a string
		return NativeUtilities.md5_hash(address);
	}
}
