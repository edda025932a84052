// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network. It keeps what it is given and reports
// each call to the log listener; init with OFFERWALL makes the offerwall available, and a shown
// offerwall opens and is closed at once, as if the player closed it.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.Arrays;

public class IronSource
{
	public enum AD_UNIT
	{
		OFFERWALL
	}

	private static String s_app_key;
	private static String s_user_id;
	private static boolean s_consent;
	private static boolean s_adapters_debug;
	private static boolean s_offerwall_available;
	private static LogListener s_log_listener;
	private static OfferwallListener s_offerwall_listener;
	private static ImpressionDataListener s_impression_data_listener;

	public static void log(String message)
	{
		if(s_log_listener != null)
		{
			s_log_listener.onLog(IronSourceLogger.IronSourceTag.API, message, 1);
		}
	}

	/**
	 * Availability is set at once, before init returns. The real SDK instead loads the offerwall
	 * over the network and reports availability later through the listener.
	 */
	public static void init(Activity activity, String app_key, AD_UNIT... ad_units)
	{
		s_app_key = app_key;
		log("init: " + app_key + " " + Arrays.toString(ad_units));
		if(Arrays.asList(ad_units).contains(AD_UNIT.OFFERWALL))
		{
			s_offerwall_available = true;
			report_availability();
		}
	}

	public static void setAdaptersDebug(boolean enabled)
	{
		s_adapters_debug = enabled;
		log("setAdaptersDebug: " + enabled);
	}

	public static void setLogListener(LogListener listener)
	{
		s_log_listener = listener;
		log("setLogListener");
	}

	public static void setConsent(boolean consent)
	{
		s_consent = consent;
		log("setConsent: " + consent);
	}

	public static void setUserId(String user_id)
	{
		s_user_id = user_id;
		log("setUserId: " + user_id);
	}

	public static void setOfferwallListener(OfferwallListener listener)
	{
		s_offerwall_listener = listener;
		log("setOfferwallListener");
		report_availability();
	}

	public static void setImpressionDataListener(ImpressionDataListener listener)
	{
		s_impression_data_listener = listener;
		log("setImpressionDataListener");
	}

	public static void showOfferwall()
	{
		log("showOfferwall");
		if(s_offerwall_listener == null)
		{
			return;
		}
		if(!s_offerwall_available)
		{
			s_offerwall_listener.onOfferwallShowFailed(new IronSourceError(510, "Offerwall is not initialized"));
			return;
		}
		s_offerwall_listener.onOfferwallOpened();
		s_offerwall_listener.onOfferwallClosed();
	}

	private static void report_availability()
	{
		if(s_offerwall_available && s_offerwall_listener != null)
		{
			s_offerwall_listener.onOfferwallAvailable(true);
		}
	}
}
