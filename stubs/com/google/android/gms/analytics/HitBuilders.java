package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's hit builders: each builds a plain map of the hit's fields.
 */
public class HitBuilders {

	public static class ScreenViewBuilder {
		private Map<String, String> params = new HashMap<String, String>();

		public ScreenViewBuilder() {
			// The real builder keys the hit type as "&t"; this stub uses the plain key type.
			params.put("type", "screenview");
		}

		public ScreenViewBuilder setCustomDimension(int index, String value) {
			params.put("dimension" + index, value);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class EventBuilder {
		private Map<String, String> params = new HashMap<String, String>();

		public EventBuilder() {
			params.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			params.put("value", String.valueOf(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
