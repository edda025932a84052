/*
 * Wraps HttpURLConnection calls for the io.embrace.android.embracesdk package. Each method logs,
 * makes the real call, and passes any stream or URL to CreativeInfoManager.a. An input stream
 * wrapped as an f is stored in the shared NetworkBridge.a map, keyed by its connection.
 * httpUrlConnectionDisconnect removes that entry and calls its a() before disconnecting, so
 * connections opened here should be closed through that wrapper to clear their entry.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class EmbraceioNetworkBridge {
 
	/********* HttpUrlConnection Interception ********/
	public static InputStream urlConnectionGetInputStream(URLConnection conn) throws IOException {
		Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

		String tag = "SafeDKNetwork";
		
		String url = conn.getURL().toString();
		Logger.d(tag, "urlConnectionGetInputStream : " + url);

		Map<String, List<String>> headers = conn.getHeaderFields();
		InputStream resultStream = null;
		try
		{
			// If getInputStream throws, the catch logs and rethrows the same throwable, so the
			// caller sees the original failure and no map entry is made.
			resultStream = conn.getInputStream();
		}
		catch (Throwable t)
		{
			Logger.d(tag, "Exception in urlConnectionGetInputStream : " + t.getMessage());
			throw t;
		}
		// The caller gets the stream returned here rather than the connection's raw one, so all
		// reads pass through it.
		InputStream inStream = CreativeInfoManager.a("io.embrace.android.embracesdk", url, resultStream, headers);

		// We'll keep a map of HttpURLConnection and their related f in order to disconnect them properly
		if (conn instanceof HttpURLConnection && inStream instanceof f) {
			Logger.d(tag, "following HttpURLConnection:" + conn + " and stream: " + inStream);
			final f stream = (f) inStream;
			final HttpURLConnection httpConn = (HttpURLConnection) conn;
			// The entry stays in the shared map until httpUrlConnectionDisconnect removes it for
			// this same connection object.
			NetworkBridge.a.put(httpConn, stream);
			stream.a(httpConn);
		}
		
		return inStream;
	}
	
	public static OutputStream urlConnectionGetOutputStream(URLConnection conn) throws IOException {
		Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
		OutputStream out = conn.getOutputStream();
		String url = conn.getURL().toString();
		Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
		// As with input, the caller writes to the stream CreativeInfoManager.a returns, not to the
		// connection's own stream.
		return CreativeInfoManager.a("io.embrace.android.embracesdk", url, out);
	}

	public static int httpUrlConnectionGetResponseCode(HttpURLConnection conn)  throws IOException {
		Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

		final int httpCode = conn.getResponseCode();
		// Logging the url only if success http code was received:
    	if (httpCode >= 200 && httpCode < 300) {
    		// Only codes 200 to 299 reach here, so 204 does and 304 does not; the input stream
    		// fetched for the call below is not handed back to the caller.
    		String url = conn.getURL().toString();
    		
    		Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
    		CreativeInfoManager.a("io.embrace.android.embracesdk", url, conn.getInputStream(), conn.getHeaderFields());
    	}
    	return httpCode;
    }
    
    public static void httpUrlConnectionDisconnect(HttpURLConnection conn) {
		Logger.d("EmbraceioNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/EmbraceioNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

    	// A Throwable from the removal or the a() call is swallowed so that conn.disconnect()
    	// below always runs.
    	try {
    		Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
    		
    		final f removedStream =	NetworkBridge.a.remove(conn);
    		if (removedStream != null) {
    			removedStream.a();
    		}
    	} catch (Throwable t) {
    		// ignored, we don't want things to crash
    	}
    	conn.disconnect();
    }   	
}
