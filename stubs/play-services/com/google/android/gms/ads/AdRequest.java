/*
 * Stand-in for Google Play services' ad request (not served by any package registry):
 * only what the app calls. It carries nothing, as no ad is ever fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Returns an empty request; the library's requests carry the builder's settings.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
