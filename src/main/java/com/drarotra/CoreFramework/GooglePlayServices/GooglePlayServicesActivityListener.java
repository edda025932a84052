/*
 * Gets the advertising id through Google Play services' AdvertisingIdClient for the current Unity
 * activity; it logs any failure and does not pass it on.
 */
package com.drarotra.CoreFramework.GooglePlayServices;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GooglePlayServicesActivityListener
{
	/*
	 * The advertising id from Google Play services, or "" when it can't be had
	 */
	public static String get_google_advertising_id()
	{
		try
		{
			// Every exception type is caught here, so callers never see the lookup fail, and the
			// reason is left in the DraroTra log.
			return AdvertisingIdClient.getAdvertisingIdInfo(NativeUtilities.get_activity()).getId();
		}
		catch(Exception ex)
		{
			Logger.log_error("GooglePlayServicesActivityListener: get_google_advertising_id: error getting the advertising id: " + ex.getMessage());
			return "";
		}
	}
}
