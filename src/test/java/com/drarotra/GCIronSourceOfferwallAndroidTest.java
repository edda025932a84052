/*
 * Tests GCIronSourceOfferwallAndroid against the IronSource stub, which answers synchronously, so
 * every callback lands in m_calls before the plugin call returns. The anonymous callback records
 * each report as its kind, a space and the JSON payload. payload splits one entry back apart,
 * checks its kind and parses the rest. TestSupport.launch clears the plugin's singleton and stored
 * callback, so each test must call init with a non-null callback before anything is reported.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCIronSourceOfferwallAndroidTest
{
	// What the game was told, as "callback payload"
	private final List<String> m_calls = new ArrayList<>();

	private final GCIronSourceOfferwallAndroidCallback m_callback = new GCIronSourceOfferwallAndroidCallback()
	{
		@Override public void offerwall_loaded_callback(String json_payload) { m_calls.add("loaded " + json_payload); }
		@Override public void offerwall_failed_to_load_callback(String json_payload) { m_calls.add("failed " + json_payload); }
		@Override public void offerwall_displayed_callback(String json_payload) { m_calls.add("displayed " + json_payload); }
		@Override public void offerwall_clicked_callback(String json_payload) { m_calls.add("clicked " + json_payload); }
		@Override public void offerwall_dismissed_callback(String json_payload) { m_calls.add("dismissed " + json_payload); }
		@Override public void ad_impression_data_received_callback(String json_payload) { m_calls.add("impression " + json_payload); }
	};

	private GCIronSourceOfferwallAndroid m_offerwall;

	@Before
	public void set_up() throws Exception
	{
		TestSupport.launch(null);
		m_offerwall = GCIronSourceOfferwallAndroid.instance();
	}

	private JSONObject payload(int call, String kind) throws Exception
	{
		// Splitting at the first space only keeps spaces inside the JSON intact: "failed {"a": 1}"
		// gives "failed" and {"a": 1}.
		String[] parts = m_calls.get(call).split(" ", 2);
		assertEquals(kind, parts[0]);
		return new JSONObject(parts[1]);
	}

	@Test
	public void a_shown_offerwall_is_reported_displayed_then_dismissed() throws Exception
	{
		m_offerwall.init("user1", m_callback);
		m_offerwall.enable_sdk_logging();
		m_offerwall.specify_gdpr_consent(true);
		m_offerwall.init_offerwall("app_key");
		m_offerwall.set_user_id("user2");

		// init_offerwall made the stub's offerwall available, so this show is opened and then
		// closed at once. The game receives those two events as displayed and dismissed.
		m_offerwall.show_offerwall("main");

		assertEquals(2, m_calls.size());
		for(int call = 0; call < 2; call++)
		{
			JSONObject payload = payload(call, call == 0 ? "displayed" : "dismissed");
			assertEquals("IronSource", payload.getString("GC_PROVIDER_NAME"));
			assertEquals("main", payload.getString("GC_PLACEMENT_ALIAS"));
		}
		// The stub reports setUserId through its log listener. The plugin is expected to pass that
		// line on under the DraroTra tag with an IronSource-SDK prefix.
		assertTrue(ShadowLog.getLogsForTag("DraroTra").stream().anyMatch(log -> log.msg.equals("IronSource-SDK: API: setUserId: user2")));

		m_offerwall.onImpressionSuccess(new ImpressionData(new JSONObject().put("revenue", 0.25)));
		assertEquals(0.25, payload(2, "impression").getDouble("revenue"), 0);

		// Crediting is expected to return false and to send nothing to the game, so the count
		// stays at three.
		assertFalse(m_offerwall.onOfferwallAdCredited(5, 10, false));
		assertEquals(3, m_calls.size());
	}

	@Test
	public void show_does_nothing_until_init_gets_a_callback()
	{
		// Before init there is no callback, and init with null is refused with a log line, so
		// neither show reaches m_calls.
		m_offerwall.show_offerwall("main");
		m_offerwall.init("user1", null);
		m_offerwall.init_offerwall("app_key");
		m_offerwall.show_offerwall("main");

		assertTrue(m_calls.isEmpty());
		assertTrue(ShadowLog.getLogsForTag("DraroTra").stream().anyMatch(log -> log.msg.contains("received a null callback_object")));
	}

	@Test
	public void show_failures_report_no_fill_sdk_errors_and_defaults() throws Exception
	{
		m_offerwall.init("user1", m_callback);
		m_offerwall.show_offerwall("main");
		// Discards the displayed and dismissed reports from the show, so the failure reports start
		// at index 0.
		m_calls.clear();

		// Codes 509 and 1023 are both expected to map to the possible-no-fill code. Any other
		// code, such as 520, is expected to map to the SDK-error code and carry the SDK's message.
		m_offerwall.onOfferwallShowFailed(new IronSourceError(509, "no ads"));
		m_offerwall.onOfferwallShowFailed(new IronSourceError(1023, "no ads"));
		m_offerwall.onOfferwallShowFailed(new IronSourceError(520, "no connection"));
		// A null error still reports. It sends three fields, including the SDK-error code and the
		// placement alias kept from the earlier show.
		m_offerwall.onOfferwallShowFailed(null);

		for(int call = 0; call < 2; call++)
		{
			assertEquals("ERROR_GC_POSSIBLE_NO_FILL", payload(call, "failed").getString("ERROR_CODE_GC"));
		}
		assertEquals(1023, payload(1, "failed").get("ERROR_CODE_SDK"));
		JSONObject error = payload(2, "failed");
		assertEquals("ERROR_GC_SDK_REPORTED_ERROR", error.getString("ERROR_CODE_GC"));
		assertEquals("no connection", error.getString("SDK_ERROR_MESSAGE"));
		JSONObject defaults = payload(3, "failed");
		assertEquals(3, defaults.length());
		assertEquals("ERROR_GC_SDK_REPORTED_ERROR", defaults.getString("ERROR_CODE_GC"));
		assertEquals("main", defaults.getString("GC_PLACEMENT_ALIAS"));
	}

	@Test
	public void empty_impression_data_sends_nothing()
	{
		m_offerwall.init("user1", m_callback);

		// Neither a null impression nor one whose data is null may call the game.
		m_offerwall.onImpressionSuccess(null);
		m_offerwall.onImpressionSuccess(new ImpressionData(null));

		assertTrue(m_calls.isEmpty());
	}
}
