// Stand-in for Google Analytics' Tracker (not served here): send logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	final String trackingId;
	String screen;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screen) {
		this.screen = screen;
	}

	public void send(Map<String, String> hit) {
		// Only logs; Analytics would dispatch the hit.
		Log.d("Tracker", trackingId + " " + hit.get("&t") + " " + screen);
	}
}
