// Stand-in for Leanplum's API server, which can't be had here: a small HTTP server on 127.0.0.1
// that the tests start and point the SDK at with
// Leanplum.setApiConnectionSettings(server.host(), LeanplumApiServer.SERVLET, false).
// It answers the actions that the SDK sends for the game's calls, keeps the variable values that
// it is given for each app and returns them on start and getVars, and keeps every request it got.
package com.drarotra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeanplumApiServer
{
	public static final String SERVLET = "api";

	// Actions that need no more than an acknowledgement: the game's calls and the app's lifecycle
	private static final List<String> ACKNOWLEDGED_ACTIONS = Arrays.asList(
			"track", "advance", "pauseState", "resumeState", "setUserAttributes",
			"pauseSession", "resumeSession", "heartbeat", "stop");

	private final HttpServer m_server;
	private final Map<String, JSONObject> m_variables_by_app = new HashMap<>();
	private final List<JSONObject> m_received = new ArrayList<>();

	public LeanplumApiServer() throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/" + SERVLET, this::handle);
	}

	public LeanplumApiServer start()
	{
		m_server.start();
		return this;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	// host:port, as setApiConnectionSettings takes it
	public String host()
	{
		return "127.0.0.1:" + m_server.getAddress().getPort();
	}

	// Sets a variable's value for an app, as the dashboard would
	public synchronized void set_variable(String app_id, String name, Object value) throws JSONException
	{
		JSONObject variables = m_variables_by_app.get(app_id);
		if(variables == null)
		{
			variables = new JSONObject();
			m_variables_by_app.put(app_id, variables);
		}
		variables.put(name, value);
	}

	// Every request received so far with the given action, oldest first
	public synchronized List<JSONObject> received(String action)
	{
		List<JSONObject> requests = new ArrayList<>();
		for(JSONObject request : m_received)
		{
			if(action.equals(request.optString("action")))
			{
				requests.add(request);
			}
		}
		return requests;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		JSONObject reply = new JSONObject();
		try
		{
			Map<String, String> form = parse_form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

			// A batch ("multi") carries its requests in data; the app and key are the batch's own
			JSONArray requests = new JSONArray();
			if("multi".equals(form.get("action")))
			{
				requests = new JSONObject(form.get("data")).getJSONArray("data");
			}
			else
			{
				requests.put(new JSONObject(form));
			}

			JSONArray responses = new JSONArray();
			for(int i = 0; i < requests.length(); i++)
			{
				JSONObject request = requests.getJSONObject(i);
				if(!request.has("appId"))
				{
					request.put("appId", form.get("appId"));
				}
				responses.put(answer(request));
			}
			reply.put("response", responses);
		}
		catch(Exception ex)
		{
			status = 400;
			reply = new JSONObject();
			try { reply.put("error", String.valueOf(ex.getMessage())); } catch(JSONException ignored) { }
		}

		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * Takes any app id and client key, whereas Leanplum's service rejects keys it doesn't know. A
	 * start reply holds only vars and a token, far less than the real service sends.
	 */
	private synchronized JSONObject answer(JSONObject request) throws JSONException
	{
		m_received.add(request);
		String action = request.optString("action");

		JSONObject response = new JSONObject();
		response.put("reqId", request.optString("reqId"));
		if("start".equals(action) || "getVars".equals(action))
		{
			JSONObject variables = m_variables_by_app.get(request.optString("appId"));
			response.put("vars", variables != null ? new JSONObject(variables.toString()) : new JSONObject());
			if("start".equals(action))
			{
				response.put("token", UUID.randomUUID().toString());
			}
		}
		else if(!ACKNOWLEDGED_ACTIONS.contains(action))
		{
			response.put("success", false);
			response.put("error", new JSONObject().put("message", "Unsupported action: " + action));
			return response;
		}
		response.put("success", true);
		return response;
	}

	private static Map<String, String> parse_form(String text)
	{
		Map<String, String> form = new HashMap<>();
		for(String pair : text.split("&"))
		{
			int split = pair.indexOf('=');
			if(split > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
