package com.melmerel.ghostmunch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.EnumMap;

/**
 * Shows a full-screen ad on the way back to the intro. No ad network is here: the ad is a plain
 * stand-in view labelled as an ad, in a full-screen dialog that a tap closes.
 */
public class AdInterstitialHandler {

	public enum AdType {
		HOUSE, NETWORK
	}

	/**
	 * At least three minutes pass between two ads.
	 */
	private static final long MIN_GAP = 3 * 60 * 1000;

	private Activity activity;
	private EnumMap<AdType, Integer> priorities = new EnumMap<AdType, Integer>(AdType.class);
	private long lastShownTime;
	private Dialog dialog;

	public AdInterstitialHandler(Activity activity) {
		this.activity = activity;
		priorities.put(AdType.HOUSE, 1);
		// NETWORK starts above HOUSE, so with the defaults the ad is labelled NETWORK.
		priorities.put(AdType.NETWORK, 2);
	}

	public int getPriority(AdType type) {
		return priorities.get(type);
	}

	public void setPriority(AdType type, int value) {
		priorities.put(type, value);
	}

	public long getLastShownTime() {
		return lastShownTime;
	}

	public void setLastShownTime(long time) {
		lastShownTime = time;
	}

	/**
	 * Shows the ad of the highest-priority type above 0, once the minimum gap has passed.
	 */
	public void showAd() {
		long now = System.currentTimeMillis();
		AdType best = null;
		for (AdType type : AdType.values()) {
			// Strict comparison keeps the earlier type on a tie, so equal priorities pick HOUSE. A
			// priority of 0 or below takes a type out of the running.
			if (getPriority(type) > 0 && (best == null || getPriority(type) > getPriority(best))) {
				best = type;
			}
		}
		if (best == null || now - lastShownTime < MIN_GAP) {
			return;
		}
		Logger2.debug("AdInterstitialHandler", "show " + best.name());

		TextView view = AdController.standInView(activity, best.name());
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroy();
			}
		});
		dialog.show();
		// Set only after a dialog really shows, so calls that were skipped do not restart the gap.
		lastShownTime = now;
	}

	public void destroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
