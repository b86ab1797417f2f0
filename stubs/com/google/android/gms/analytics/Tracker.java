package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's tracker: each hit sent is queued with the tracker id and
 * the current screen name.
 */
public class Tracker {
	private GoogleAnalytics analytics;
	private String trackingId;
	private String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	/** No advertising id exists here, so this stand-in collects none. */
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	/** No address is ever sent from here. */
	public void setAnonymizeIp(boolean anonymize) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Unlike the real tracker, this only queues the hit, adding plain tracker and screen keys.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tracker", trackingId);
		hit.put("screen", screenName);
		analytics.queue(hit);
	}
}
