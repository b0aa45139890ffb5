/*
 * Stand-in for Google Play services' analytics tracker (not served by any package registry):
 * each hit, with the current screen name, is written to the log under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike the real tracker, nothing is sent to Google Analytics.
 */
public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> fields = new TreeMap<String, String>(hit);
		fields.put("screen", screenName);
		Log.i("Tracker", trackingId + " " + fields);
	}
}
