package com.drarotra.CoreFramework.NetworkState;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;
import com.drarotra.CoreFramework.Utilities.NativeUtilities;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Class that handles subscribing to connectivity changes for all of the app's networks and reporting internet connectivity
 * to Unity on changes, in addition to checking and reporting the current status manually
 */
public class GCNetworkState
{
	// Singleton instance!
	private static GCNetworkState s_instance = null;
	// The callback object we call on to notify Unity about network state changes
	private NetworkStateAndroidCallback m_callback_object = null;

	/**
	 * Instances come from instance(); Unity is only notified through an instance that has had
	 * initialize() called.
	 */
	public GCNetworkState()
	{
	}

	// Checking connectivity immediately after receiving the callbacks returns the old answer, so we need to wait a little bit
	private final int CONNECTION_CHECK_DELAY_MS = 1000;

	/*
	 *	Kicks off a check after the specified delay, the code has had some issues with network states being notified immediately after
	 *	receiving the callback when they receive a request, and thus miss network changes, so this solves this issue
	 */
	private void delayed_check_current_connection()
	{
		// Each event gets its own Timer, so a burst of available/lost events schedules one check
		// per event, each about 1000 ms later.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run()
			{
				// Runs on the Timer's background thread, so the Unity callback is invoked off the
				// UI thread.
				check_current_connection();
				// Ends this Timer's thread once its one check has run.
				timer.cancel();
			}
		};

		timer.schedule(task, CONNECTION_CHECK_DELAY_MS);
	}

	/*
	 *	Gets the singleton GCNetworkState instance
	 */
	static public GCNetworkState instance()
	{
		// Not synchronized; two threads racing on first use could each create an instance.
		if(s_instance == null)
		{
			s_instance = new GCNetworkState();
		}

		return s_instance;
	}

	/*
	 * Handles notification that a network was lost, on detection starts a delayed check
	 */
	private void on_network_lost(Network network)
	{
		delayed_check_current_connection();
	}

	/*
	 * Handles notification that a new network had become available, on detection starts a delayed check
	 */
	private void on_new_network_available(Network network)
	{
		delayed_check_current_connection();
	}

	/*
	 * Immediately checks the list of available networks and calls over to the network state callback with
	 * whether or not the activity has a usable (i.e. currently connected) network.
	 */
	public void check_current_connection()
	{
		ConnectivityManager conn_manager = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			String net_caps_desc = "";
			boolean connected = false;
			// Every network is inspected rather than just the active one, so connectivity is
			// reported if any network qualifies.
			Network[] networks = conn_manager.getAllNetworks();

			for(Network net : networks)
			{
				// If you don't check against null, there's a possible crash here
				if(net != null)
				{
					NetworkCapabilities net_caps = conn_manager.getNetworkCapabilities(net);
					// The capabilities can also be null, so check them as well
					if(net_caps != null)
					{
						// Get whether or not the network has validated internet access
						boolean has_internet = net_caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
						// Setting connected to true if one network has connectivity
						connected |= has_internet;
						// Only used for the debug log line below.
						net_caps_desc += "\n  " + net.toString() + " " + net_caps.toString() + " " + has_internet;
					}
				}
			}

			// Report the connected state over to Unity
			m_callback_object.network_change_callback(connected);
			Logger.log_debug("NetworkState: check_current_connection: network states: Connected: " + connected + net_caps_desc);
		}
		catch(Exception ex)
		{
			// Any failure while querying is reported to Unity as disconnected.
			m_callback_object.network_change_callback(false);
			Logger.log_error("NetworkState: check_current_connection: Exception when checking networks: " + ex.toString());
		}
	}

	/*
	 * Initializes the GC network state singleton by setting the callback object over to Unity and subscribing to network connectivity changes on the device
	 */
	public void initialize(NetworkStateAndroidCallback callback)
	{
		// Store the callback object so that we can call on to native
		m_callback_object = callback;

		// Make a new network callback object that listens for connectivity changes from the device
		ConnectivityManager.NetworkCallback conn_callback = new ConnectivityManager.NetworkCallback() {
			// When we detect a new network, we set the connectivity state delayed
			@Override
			public void onAvailable(Network network)
			{
				on_new_network_available(network);
			}

			// When we lose a network, we set the connectivity state delayed
			@Override
			public void onLost(Network network)
			{
				on_network_lost(network);
			}
		};
		// Get a network request object
		NetworkRequest.Builder net_req_builder = new NetworkRequest.Builder();
		// Add an internet capability to the request so we are notified when internet capable networks come and go
		net_req_builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

		// On failure Unity gets false here and then again from the check below. It can therefore
		// receive two reports during initialization.
		try
		{
			ConnectivityManager conn_manager = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Register our request with the callback using the request builder
			conn_manager.registerNetworkCallback(net_req_builder.build(), conn_callback);
		}
		catch(Exception ex)
		{
			// Setting the network state over to Unity as a fallback in case the callback didn't work
			m_callback_object.network_change_callback(false);
			Logger.log_error("NetworkState: initialize: Exception when setting up main network callbacks: " + ex.toString());
		}

		// Checking whether or not the activity has an active network upon initialization
		check_current_connection();
	}
}
