/*
 * Stand-in for Google Play services' analytics entry point (not served by any package
 * registry): hands out Trackers that log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// Gives a new object on each call, where the library returns one shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
