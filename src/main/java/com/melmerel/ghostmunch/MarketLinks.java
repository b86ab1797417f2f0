/*
 * Builds URIs from string resources, reading the resource again on every call.
 */
package com.melmerel.ghostmunch;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Links to the game's web page and to app pages in the market this build is for.
 */
public class MarketLinks {
	private Activity activity;

	public MarketLinks(Activity activity) {
		this.activity = activity;
	}

	public Uri getWebpageUri() {
		return Uri.parse(activity.getString(R.string.webpage_uri));
	}

	/**
	 * An empty market_app_uri_mf means this market has no app links, and null is returned.
	 */
	public Uri getAppUri(String packageName) {
		String format = activity.getString(R.string.market_app_uri_mf);
		if (TextUtils.isEmpty(format)) {
			return null;
		}
		// The package name is substituted into the format's placeholder by String.format.
		return Uri.parse(String.format(format, packageName));
	}
}
