/*
 * Holds one AsyncHttpClient, created when the class loads, which getInstance hands to every
 * caller.
 */
package com.landedor.app;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全应用共用的一个 AsyncHttpClient
 */
public class GexingClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getInstance() {
		return client;
	}
}
