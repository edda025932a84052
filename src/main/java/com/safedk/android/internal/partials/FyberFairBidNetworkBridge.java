/*
 * Intercepts HttpURLConnection and WebView calls made on behalf of the com.heyzap package and
 * forwards them to shared hooks before or after doing the real work. Input streams that come back
 * wrapped as an f are recorded in the shared NetworkBridge.a map under their connection. The
 * disconnect wrapper takes that entry out and calls its a() before the real disconnect. WebView
 * loads are logged and announced to SafeDKWebAppInterface before loadUrl runs.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class FyberFairBidNetworkBridge {
 
	/**
	 * This name is the first argument of every CreativeInfoManager.a, logWebviewLoadURLRequest and
	 * SafeDKWebAppInterface.a call in this class, tying each event to that package.
	 */
	private static final String fyberPackageName = "com.heyzap";
	
	/********* HttpUrlConnection Interception  & WebView ********/
	public static InputStream urlConnectionGetInputStream(URLConnection conn) throws IOException {
		Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

		String tag = "SafeDKNetwork";
		
		String url = conn.getURL().toString();
		Logger.d(tag, "urlConnectionGetInputStream : " + url);

		Map<String, List<String>> headers = conn.getHeaderFields();
		InputStream resultStream = null;
		try
		{
			// A failure here is logged and rethrown as is, so nothing is wrapped or recorded for
			// that connection.
			resultStream = conn.getInputStream();
		}
		catch (Throwable t)
		{
			Logger.d(tag, "Exception in urlConnectionGetInputStream : " + t.getMessage());
			throw t;
		}
		// What CreativeInfoManager.a returns replaces the raw stream as the method's result.
		InputStream inStream = CreativeInfoManager.a(fyberPackageName, url, resultStream, headers);

		// We'll keep a map of HttpURLConnection and their related f in order to disconnect them properly
		if (conn instanceof HttpURLConnection && inStream instanceof f) {
			Logger.d(tag, "following HttpURLConnection:" + conn + " and stream: " + inStream);
			final f stream = (f) inStream;
			final HttpURLConnection httpConn = (HttpURLConnection) conn;
			// Keyed by the connection, so a later disconnect of the same object finds and removes
			// this stream.
			NetworkBridge.a.put(httpConn, stream);
			stream.a(httpConn);
		}
		
		return inStream;
	}
	
	public static int httpUrlConnectionGetResponseCode(HttpURLConnection conn)  throws IOException {
		Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

		final int httpCode = conn.getResponseCode();
		// Logging the url only if success http code was received:
    	if (httpCode >= 200 && httpCode < 300) {
    		String url = conn.getURL().toString();
    		
    		Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
    		CreativeInfoManager.a(fyberPackageName, url, conn.getInputStream(), conn.getHeaderFields());
    	}
    	return httpCode;
    }
    
    public static void httpUrlConnectionDisconnect(HttpURLConnection conn) {
		Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

    	// Any Throwable from the map removal or from a() is dropped so that conn.disconnect()
    	// still runs.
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
    
	/**
	 * The request is logged and passed to SafeDKWebAppInterface.a before webView.loadUrl, so both
	 * hooks see the URL ahead of the load.
	 */
	public static void webviewLoadUrl(WebView webView, String url) {
		Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
		Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : " + webView.toString());
		NetworkBridge.logWebviewLoadURLRequest(fyberPackageName, webView, url);
		SafeDKWebAppInterface.a(fyberPackageName, webView, url);
		webView.loadUrl(url);
	}
	
	/**
	 * Same order as the one-argument version; the headers go only to loadUrl and are not passed to
	 * either hook.
	 */
	public static void webviewLoadUrl(WebView webView, String url, Map<String, String> headers) {
		Logger.d("FyberFairBidNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberFairBidNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
		Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url + ", WebView address : " + webView.toString());
		NetworkBridge.logWebviewLoadURLRequest(fyberPackageName, webView, url);
		SafeDKWebAppInterface.a(fyberPackageName, webView, url);
		webView.loadUrl(url, headers);
	}
}
