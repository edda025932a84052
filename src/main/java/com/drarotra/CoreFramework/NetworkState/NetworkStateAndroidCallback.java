/*
 * GCNetworkState calls this once at initialization and again after each network change.
 */
package com.drarotra.CoreFramework.NetworkState;

/*
 * Handed in by the game; told whether the device has a usable network
 */
public interface NetworkStateAndroidCallback
{
	void network_change_callback(boolean is_connected);
}
