// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper
{
	public static void validateIntegration(Activity activity)
	{
		// Checks nothing, unlike IronSource's helper, which inspects the app's integration.
		IronSource.log("validateIntegration: " + (activity != null ? activity.getClass().getName() : "no activity"));
	}
}
