/*
 * Sends every request of the app through one shared AsyncHttpClient, set up once in the static
 * block with a keep-alive header and a fixed user agent. POST calls always carry an extra client
 * parameter, GET calls pass their parameters unchanged, and image downloads hand the raw bytes to
 * a binary handler.
 */
package com.torrator.waimai.app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AppClient {
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
	private static String mUserAgent;

	static {
		mHttpClient.addHeader("Connection", "Keep-Alive");
		mHttpClient.setUserAgent("torrator-waimai-android-app");
	}

	public static void post(String url,
			AsyncHttpResponseHandler responseHandler) {
		post(url, null, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// A null params set is replaced so that the client tag can still be added; a params object
		// from the caller is modified in place.
		if (params == null) {
			params = new RequestParams();
		}
		params.put("client", "a2");
		mHttpClient.post(url, params, responseHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {

		mHttpClient.get(url, params, responseHandler);
	}

	public static void downLoadPic(String url,
			BinaryHttpResponseHandler responseHandler) {
		mHttpClient.get(url, responseHandler);
	}
}
