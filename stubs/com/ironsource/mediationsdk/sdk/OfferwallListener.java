// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener
{
	void onOfferwallAvailable(boolean is_available);
	void onOfferwallOpened();
	void onOfferwallShowFailed(IronSourceError error);
	boolean onOfferwallAdCredited(int credits, int total_credits, boolean total_credits_flag);
	void onGetOfferwallCreditsFailed(IronSourceError error);
	void onOfferwallClosed();
}
