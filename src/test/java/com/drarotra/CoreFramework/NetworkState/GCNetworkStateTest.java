/*
 * Tests the reports GCNetworkState makes to the game: initialize reports the current state at
 * once, and each later network change adds another report. A network counts as connected only with
 * both the INTERNET and VALIDATED capabilities. Changes are simulated by adding or clearing a
 * network in the shadow ConnectivityManager and then calling each registered NetworkCallback
 * directly.
 */
package com.drarotra.CoreFramework.NetworkState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.drarotra.TestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class GCNetworkStateTest
{
	private ConnectivityManager m_connectivity;
	/**
	 * One network object is reused for every connect, so every callback names the same network.
	 */
	private final Network m_network = ShadowNetwork.newInstance(100);
	/**
	 * The test waits for reports with idle_until, so they are gathered in a thread-safe
	 * CopyOnWriteArrayList.
	 */
	private final List<Boolean> m_reports = new CopyOnWriteArrayList<>();

	@Before
	public void set_up() throws Exception
	{
		TestSupport.launch(null);
		m_connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Each test starts with no networks, so only those added by connect are seen.
		shadowOf(m_connectivity).clearAllNetworks();
	}

	private void connect(int... capabilities)
	{
		NetworkCapabilities network_capabilities = ShadowNetworkCapabilities.newInstance();
		for(int capability : capabilities)
		{
			shadowOf(network_capabilities).addCapability(capability);
		}
		// Registers the network with the current active NetworkInfo, then gives it exactly the
		// capabilities asked for.
		shadowOf(m_connectivity).addNetwork(m_network, m_connectivity.getActiveNetworkInfo());
		shadowOf(m_connectivity).setNetworkCapabilities(m_network, network_capabilities);
	}

	@Test
	public void the_state_is_reported_at_start_and_after_each_change() throws Exception
	{
		connect(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// m_reports::add acts as the NetworkStateAndroidCallback and records each boolean in the
		// order it arrives.
		GCNetworkState.instance().initialize(m_reports::add);
		assertEquals(Collections.singletonList(true), m_reports);

		// The networks are cleared before onLost is called, so the connectivity state matches the
		// loss being reported.
		shadowOf(m_connectivity).clearAllNetworks();
		for(ConnectivityManager.NetworkCallback callback : shadowOf(m_connectivity).getNetworkCallbacks())
		{
			callback.onLost(m_network);
		}
		// idle_until waits until the predicate holds, so the check does not depend on exactly when
		// the report arrives.
		TestSupport.idle_until(() -> m_reports.size() == 2);

		connect(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		for(ConnectivityManager.NetworkCallback callback : shadowOf(m_connectivity).getNetworkCallbacks())
		{
			callback.onAvailable(m_network);
		}
		TestSupport.idle_until(() -> m_reports.size() == 3);
		// The expected order is true at start, false after the loss and true after the network
		// comes back.
		assertEquals(Arrays.asList(true, false, true), m_reports);
	}

	@Test
	public void a_network_without_validated_internet_counts_as_disconnected()
	{
		// INTERNET without VALIDATED must be reported as disconnected.
		connect(NetworkCapabilities.NET_CAPABILITY_INTERNET);

		GCNetworkState.instance().initialize(m_reports::add);

		assertEquals(Collections.singletonList(false), m_reports);
	}
}
