/*
 * Creates the analytics tracker on the first request and reuses it after that; the method is
 * synchronized, so concurrent first calls still create only one tracker.
 */
package cn.dorvenex.beauty;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MeituShenYan extends Application {
	private Tracker mTracker;

	public synchronized Tracker getAppTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(
					getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}
}
