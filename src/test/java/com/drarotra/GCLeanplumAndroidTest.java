/*
 * Tests GCLeanplumAndroid against the Leanplum SDK, pointed at a LeanplumApiServer on localhost
 * that records every request and serves variable values for each app. set_up clears the SDK's
 * start flags and variable cache, starts a fresh server and relaunches the activity; tear_down
 * stops the server. start calls init and waits on the main looper until the initialized callback
 * has fired once. values parses get_current_variable_values, so tests can check both what was sent
 * and what the plugin now holds.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarotra.stubs.LeanplumApiServer;
import com.leanplum.Leanplum;
import com.leanplum.internal.Constants;
import com.leanplum.internal.LeanplumInternal;
import com.leanplum.internal.VarCache;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCLeanplumAndroidTest
{
	private LeanplumApiServer m_server;
	/**
	 * Counters bumped by the initialized and variables-updated callbacks, which the idle_until
	 * conditions poll.
	 */
	private final AtomicInteger m_started = new AtomicInteger();
	private final AtomicInteger m_updated = new AtomicInteger();

	@Before
	public void set_up() throws Exception
	{
		// Leanplum starts once per process; each test is a new process
		LeanplumInternal.setCalledStart(false);
		LeanplumInternal.setHasStarted(false);
		LeanplumInternal.setStartSuccessful(false);
		VarCache.reset();

		m_server = new LeanplumApiServer().start();
		Leanplum.setApiConnectionSettings(m_server.host(), LeanplumApiServer.SERVLET, false);
		TestSupport.launch(null);
	}

	@After
	public void tear_down()
	{
		m_server.stop();
	}

	/**
	 * Arguments alternate key and value, so map("level", 3) gives {level=3}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, Object> map(Object... keys_and_values)
	{
		HashMap<String, Object> map = new HashMap<>();
		for(int i = 0; i < keys_and_values.length; i += 2)
		{
			map.put((String)keys_and_values[i], keys_and_values[i + 1]);
		}
		return map;
	}

	private void start(String user_id, HashMap<String, Object> attributes) throws Exception
	{
		// m_started::incrementAndGet serves as the initialized callback. The wait for exactly 1
		// means each test can call start only once.
		GCLeanplumAndroid.instance().init("app", "key", false, "", "device1", user_id, attributes, m_started::incrementAndGet);
		TestSupport.idle_until(() -> m_started.get() == 1);
	}

	private JSONObject values() throws Exception
	{
		return new JSONObject(GCLeanplumAndroid.instance().get_current_variable_values());
	}

	@Test
	public void the_start_response_reaches_the_initialized_callback() throws Exception
	{
		start("user1", map("level", 3));

		JSONObject request = m_server.received("start").get(0);
		assertEquals("user1", request.getString("userId"));
		// The attributes travel as a JSON string inside the request, so they are parsed a second
		// time.
		assertEquals(3, new JSONObject(request.getString("userAttributes")).getInt("level"));
	}

	@Test
	public void variables_get_the_servers_values() throws Exception
	{
		// Each key has the form name~~type. values reports the part before ~~, and the part after
		// it selects the variable's kind.
		GCLeanplumAndroid.instance().init_variables(map("coins~~System.Int32", 5, "title~~System.String", "hello", "ratio~~System.Single", 0.5f, "enabled~~System.Boolean", false), m_updated::incrementAndGet);
		JSONObject defaults = values();
		// Before start, the plugin already holds the four declared defaults.
		assertEquals(4, defaults.length());
		assertEquals(5, defaults.getInt("coins"));
		assertEquals(0.5, defaults.getDouble("ratio"), 0);
		// Server values are stored under app id "app", the id that start passes to init.
		m_server.set_variable("app", "coins", 42);
		m_server.set_variable("app", "title", "from server");

		start(null, null);
		TestSupport.idle_until(() -> m_updated.get() > 0);
		assertEquals(42, values().getInt("coins"));
		assertEquals("from server", values().getString("title"));
		assertFalse(values().getBoolean("enabled"));

		m_server.set_variable("app", "coins", 7);
		// Snapshot of the count, so the wait below passes only on a new update.
		int updates = m_updated.get();
		GCLeanplumAndroid.instance().request_new_values_from_server();
		TestSupport.idle_until(() -> m_updated.get() > updates);
		assertEquals(7, values().getInt("coins"));

		GCLeanplumAndroid.instance().set_variable_download_network_timeout(12, 34);
		assertEquals(12, Constants.NETWORK_TIMEOUT_SECONDS);
		assertEquals(34, Constants.NETWORK_TIMEOUT_SECONDS_FOR_DOWNLOADS);
		// Negative timeouts are expected to be raised to 0.
		GCLeanplumAndroid.instance().set_variable_download_network_timeout(-5, -1);
		assertEquals(0, Constants.NETWORK_TIMEOUT_SECONDS);
		assertEquals(0, Constants.NETWORK_TIMEOUT_SECONDS_FOR_DOWNLOADS);
	}

	@Test
	public void user_state_and_events_reach_the_server() throws Exception
	{
		start("user1", null);
		GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
		leanplum.set_user_attributes(map("level", 5));
		leanplum.advance_to_state("lobby", "", null);
		leanplum.advance_to_state("shop", "sale", null);
		leanplum.advance_to_state("map", null, map("world", 2));
		leanplum.advance_to_state("boss", "hard", map("world", 2));
		leanplum.set_pause_state(true);
		leanplum.set_pause_state(false);
		leanplum.track_event("won", 2.5, map("stars", 3));
		// A new user id refreshes the values, which sends what is queued
		leanplum.set_user_id("user2");
		// Waits for the refresh, which flushes the queued calls, before the recorded requests are
		// inspected.
		TestSupport.idle_until(() -> m_server.received("getVars").size() == 1);
		// A repeated id is expected to send no second refresh, so getVars stays at one.
		leanplum.set_user_id("user2");

		// The first setUserAttributes carries the level; the second, at index 1, carries the new
		// user id.
		assertEquals("user2", m_server.received("setUserAttributes").get(1).getString("newUserId"));
		assertEquals(5, new JSONObject(m_server.received("setUserAttributes").get(0).getString("userAttributes")).getInt("level"));
		List<JSONObject> advances = m_server.received("advance");
		// All four advances are expected, whether info is empty, null or given, and with or
		// without params.
		assertEquals(4, advances.size());
		assertEquals("shop", advances.get(1).getString("state"));
		assertEquals("sale", advances.get(1).getString("info"));
		assertEquals(2, new JSONObject(advances.get(3).getString("params")).getInt("world"));
		assertEquals(1, m_server.received("pauseState").size());
		assertEquals(1, m_server.received("resumeState").size());
		JSONObject track = m_server.received("track").get(0);
		assertEquals("won", track.getString("event"));
		assertEquals(2.5, track.getDouble("value"), 0);
		assertEquals(3, new JSONObject(track.getString("params")).getInt("stars"));
		assertEquals(1, m_server.received("getVars").size());
	}

	@Test
	public void variables_repeated_of_unknown_type_or_after_init_are_left_out() throws Exception
	{
		// With no variables declared, the values string is empty rather than a JSON object.
		assertEquals("", GCLeanplumAndroid.instance().get_current_variable_values());

		// Only coins as Int32 is expected to survive. System.Double is not an accepted type, the
		// second coins repeats a name, and late comes after start.
		GCLeanplumAndroid.instance().init_variables(map("coins~~System.Int32", 5, "speed~~System.Double", 1.5), null);
		GCLeanplumAndroid.instance().init_variables(map("coins~~System.String", "five"), null);
		start(null, null);
		GCLeanplumAndroid.instance().init_variables(map("late~~System.Int32", 1), null);

		JSONObject values = values();
		assertEquals(1, values.length());
		assertEquals(5, values.getInt("coins"));
	}
}
