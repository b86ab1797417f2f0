/*
 * Collects the app name, version name and market name into static fields when the process starts,
 * then sets up a shared Google Analytics instance and tracker that the rest of the app reaches
 * through these statics. onCreate must run before trackView, trackEvent or dispatchAnalytics,
 * because analytics and tracker are null until it assigns them. Queued hits go out every 300
 * seconds, or at once when dispatchAnalytics is called.
 */
package com.melmerel.ghostmunch;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
	public static String appName;
	public static String versionName;
	public static String marketName;
	public final static String logTag=Application.class.getName();

	public static GoogleAnalytics analytics;
	public static Tracker tracker;	

	/**
	 * Needs analytics to be assigned first, so onCreate calls this last; every hit from the
	 * tracker collects the advertising ID and anonymizes the IP.
	 */
	private void initTracker() {
		Logger2.debug(logTag, "tracker init");
		tracker = analytics.newTracker("UA-000000-0");
		tracker.enableAdvertisingIdCollection(true);
		tracker.setAnonymizeIp(true);
	}
	
	/**
	 * Falls back to "?" when the package lookup fails, so versionName is never null.
	 */
	private String getVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            return "?";
        }
	}
	
	public void dispatchAnalytics() {
		Logger2.debug(logTag, "tracker dispatch");
		analytics.dispatchLocalHits();
	}

	/**
	 * The screen name stays set on the tracker for later hits; custom dimension 1 carries
	 * versionName and dimension 2 carries marketName.
	 */
	public void trackView(final String screenName) {
		Logger2.debug(logTag, "track view " + screenName);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder()
			.setCustomDimension(1, versionName)
			.setCustomDimension(2, marketName)
				.build());
	}

	public void trackEvent(final String category, final String action, final String label, final int value) {
		Logger2.debug(logTag, "track event " + category + "," + action + "," + label + "," + value);
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
	}

	@Override
	public void onCreate() {
		appName = getString(R.string.app_name);
		versionName = getVersionName();
		marketName = getString(R.string.market_name);

		Logger2.debug(logTag, "onCreate " + appName + " " + versionName + " " + marketName);

		// Must come before initTracker, which calls newTracker on this instance.
		analytics = GoogleAnalytics.getInstance(this);
		analytics.setLocalDispatchPeriod(300);

		initTracker();
	}

}
