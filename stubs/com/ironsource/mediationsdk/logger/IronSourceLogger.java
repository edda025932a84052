// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger
{
	/**
	 * Only API is defined here, while the IronSource SDK's tag enum has several more values.
	 */
	public enum IronSourceTag
	{
		API
	}
}
