package com.melmerel.ghostmunch;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Random;

/**
 * Puts the banner ad on each screen. No ad network is here: the banner is a plain stand-in view
 * labelled as an ad, and the rules' weights pick which source it stands for.
 */
public class AdController {

	/**
	 * The ad sources that the rules weigh.
	 */
	public enum AdRule {
		HOUSE, NETWORK;

		/**
		 * Matches the exact, case-sensitive constant name, so "NETWORK" is valid but "network" or
		 * "ALL" is not.
		 */
		public static boolean isValid(String code) {
			for (AdRule rule : values()) {
				if (rule.name().equals(code)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final int DEFAULT_WEIGHT = 50;

	private Activity activity;
	private EnumMap<AdRule, Integer> weights = new EnumMap<AdRule, Integer>(AdRule.class);
	private Random random = new Random();
	private StringBuilder log = new StringBuilder();
	private ViewGroup layout;
	private TextView banner;
	/**
	 * Remembered so that banners created by later reloads start with the visibility last set.
	 */
	private boolean visible = true;
	private String availableApps;

	/**
	 * The plain view that stands in for an ad of the given source.
	 */
	static TextView standInView(Activity activity, String source) {
		TextView view = new TextView(activity);
		view.setText("Ad (" + source + ")");
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.rgb(255, 224, 128));
		return view;
	}

	public AdController(Activity activity) {
		this.activity = activity;
		// Filling every weight here means getAdType never unboxes a missing entry.
		reset();
	}

	private void log(String line) {
		Logger2.debug("AdController", line);
		log.append(line).append('\n');
	}

	public int getAdType(AdRule rule) {
		return weights.get(rule);
	}

	public void setAdType(AdRule rule, int weight) {
		weights.put(rule, weight);
	}

	/**
	 * Takes "NAME:weight" pairs separated by commas; the name ALL sets every rule.
	 */
	public void applyRules(String rules) {
		for (String pair : rules.split(",")) {
			String[] parts = pair.split(":");
			// Later pairs override earlier ones, so "ALL:0,NETWORK:100" leaves HOUSE at 0 and
			// NETWORK at 100. A name that matches no rule changes nothing.
			int weight = Integer.parseInt(parts[1]);
			for (AdRule rule : AdRule.values()) {
				if (parts[0].equals("ALL") || parts[0].equals(rule.name())) {
					setAdType(rule, weight);
				}
			}
		}
		log("rules " + rules);
	}

	public void reset() {
		for (AdRule rule : AdRule.values()) {
			weights.put(rule, DEFAULT_WEIGHT);
		}
		log("reset");
	}

	/**
	 * Picks a rule by weight and puts a fresh banner for it in the attached layout. With every
	 * weight at 0 no banner shows.
	 */
	public void reload() {
		release();
		int total = 0;
		for (AdRule rule : AdRule.values()) {
			total += getAdType(rule);
		}
		if (layout == null || total <= 0) {
			log("no ad");
			return;
		}
		// pick falls in [0, total), and each rule claims a stretch as long as its weight. With
		// 50/50, pick 30 becomes -20 and chooses HOUSE, while pick 70 becomes 20 and then -30,
		// choosing NETWORK. A weight of 0 can never be chosen.
		int pick = random.nextInt(total);
		AdRule chosen = null;
		for (AdRule rule : AdRule.values()) {
			pick -= getAdType(rule);
			// The loop keeps subtracting after a match, and the null check keeps the first rule
			// that went negative.
			if (chosen == null && pick < 0) {
				chosen = rule;
			}
		}
		banner = standInView(activity, chosen.name());
		banner.setVisibility(visible ? View.VISIBLE : View.GONE);
		layout.addView(banner);
		log("show " + chosen.name());
	}

	/**
	 * A null layout means the screen has no ad slot.
	 */
	public void attach(ViewGroup layout) {
		this.layout = layout;
		reload();
	}

	public void release() {
		// A banner with no parent is only forgotten, and nothing is logged for it.
		if (banner != null && banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
			log("release");
		}
		banner = null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (banner != null) {
			banner.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public String getLog() {
		return log.toString();
	}

	public String getAvailableApps() {
		return availableApps;
	}

	public void setAvailableApps(String availableApps) {
		this.availableApps = availableApps;
	}
}
