// Stand-in for AdMob's InterstitialAd (not served here): a load completes later on the main thread
// and tells the listener; show() logs and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	static final String TAG = "InterstitialAd";
	String unit;
	AdListener listener;
	boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unit) {
		this.unit = unit;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d(TAG, "loadAd " + unit);
		// The load always succeeds here, whereas AdMob's load can fail.
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Only logs; AdMob shows a full-screen ad.
		Log.d(TAG, "show " + unit);
		loaded = false;
	}
}
