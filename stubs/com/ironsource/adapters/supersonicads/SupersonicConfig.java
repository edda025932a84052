// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network.
package com.ironsource.adapters.supersonicads;

import com.ironsource.mediationsdk.IronSource;

public class SupersonicConfig
{
	private static final SupersonicConfig s_config = new SupersonicConfig();

	private boolean m_client_side_callbacks;

	public static SupersonicConfig getConfigObj()
	{
		return s_config;
	}

	public void setClientSideCallbacks(boolean client_side_callbacks)
	{
		m_client_side_callbacks = client_side_callbacks;
		IronSource.log("setClientSideCallbacks: " + client_side_callbacks);
	}
}
