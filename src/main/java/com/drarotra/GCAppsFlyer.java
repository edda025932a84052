/*
 * Wraps the AppsFlyer SDK behind static calls. initialize rejects an empty key, then creates the
 * single listener instance and applies any customer id. It then starts the SDK with IMEI and
 * Android ID collection off, and sets the shared initialized flag. track_event refuses to run
 * until that flag is set, turns a JSON object string into a parameter map and logs the event
 * through the SDK. The listener callbacks are empty, so attribution and conversion results are
 * ignored.
 */
package com.drarotra;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/*
* GCAppsFlyer - bindings to AppsFlyer
*/
public class GCAppsFlyer implements AppsFlyerConversionListener
{
	/** ------------------------------------------------------------------------------------------------------------------------
	* instancing
	*/
	private static boolean	s_initialized;
	/**
	 * Handed to the SDK as its conversion listener; s_initialized turns true only at the end of a
	 * full initialize, and track_event checks it.
	 */
	private static GCAppsFlyer s_instance;


	/** ------------------------------------------------------------------------------------------------------------------------
	* initialize
	*/
	public static void initialize( String apps_flyer_development_key, String customer_id )
	{
		//preconditions
		NativeUtilities.get_activity();

		// A null or empty key returns before anything is set, so s_initialized stays false and
		// every later track_event is dropped.
		if( TextUtils.isEmpty(apps_flyer_development_key) )
		{
			NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: initialize: invalid AppsFlyerDevelopmentKey passed.");
			return;
		}

		//instance
		s_instance = new GCAppsFlyer();

		//customer
		set_customer_id( customer_id );

		//activate AppsFlyer
		AppsFlyerLib.getInstance().init(apps_flyer_development_key, s_instance, NativeUtilities.get_activity().getApplicationContext());
		// These collection settings are applied after init and before start.
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
		AppsFlyerLib.getInstance().start( NativeUtilities.get_activity() );

		s_initialized = true;
	}


	/** ------------------------------------------------------------------------------------------------------------------------
	* set_customer_id
	*/
	public static void set_customer_id( String customer_id )
	{
		// A null or empty id makes no SDK call at all.
		if( !TextUtils.isEmpty(customer_id) )
		{
			AppsFlyerLib.getInstance().setCustomerUserId( customer_id );
		}
	}


	/** ------------------------------------------------------------------------------------------------------------------------
	* track_event
	*/
	public static void track_event( String event_name, String parameters_json )
	{
		//sanity
		if( !s_initialized )
		{
			NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: System not initialized before attempting to track an event; dropping event. Is your activity set up correctly?");
			return;
		}

		// sanity
		if( TextUtils.isEmpty(event_name) )
		{
			NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: Could not track event; event_name was null or empty!");
			return;
		}
		NativeLogger.log( NativeLogger.LOG_LEVEL.VERBOSE, String.format("GCAppsFlyer: track_event: tracking event_name: %s, parameters: %s", event_name, parameters_json) );

		//map parameters
		Map<String, Object> parameter_map = new HashMap<>();

		// For example, '{"level":3,"mode":"hard"}' gives level -> 3 and mode -> "hard".
		// parameters.get returns values as parsed, so a nested object stays a JSONObject.
		if( !TextUtils.isEmpty(parameters_json) )
		{
			try
			{
				JSONObject parameters = new JSONObject( parameters_json );
				Iterator<String> keys = parameters.keys();
				while( keys.hasNext() )
				{
					String key = keys.next();
					parameter_map.put( key, parameters.get(key) );
				}
			}
			catch( Exception e )
			{
				// The event is still logged below; the map is empty when the JSONObject
				// constructor throws.
				NativeLogger.log( NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: error parsing parameters_json: "+e.getMessage() );
			}
		}

		//log event
		AppsFlyerLib.getInstance().logEvent( NativeUtilities.get_activity().getApplicationContext(), event_name, parameter_map );
	}


	/** ------------------------------------------------------------------------------------------------------------------------
	* apps flyer listener
	*/
	@Override public void onAppOpenAttribution(Map<String, String> attribution_data) {}
	/**
	 * Attribution and conversion results are ignored.
	 */
	@Override public void onAttributionFailure(String error_message) {}
	@Override public void onConversionDataFail(String error_message) {}
	@Override public void onConversionDataSuccess(Map<String, Object> conversion_data) {}
}
