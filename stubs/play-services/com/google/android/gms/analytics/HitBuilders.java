/*
 * Stand-in for Google Play services' analytics hit builders (not served by any package
 * registry): each builds the plain map of its hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	static class HitBuilder<T extends HitBuilder<T>> {
		/**
		 * Fields are kept under plain names such as "type" and "category", where the library's
		 * builders use their own short parameter keys.
		 */
		private final Map<String, String> fields = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		public T set(String name, String value) {
			fields.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			set("type", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {

		public TimingBuilder() {
			set("type", "timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("category", category);
		}

		public TimingBuilder setValue(long value) {
			return set("value", String.valueOf(value));
		}
	}
}
