// Stand-in for AdMob's banner AdView (not served here): an empty view that logs its load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	AdSize size = AdSize.BANNER;
	String unit;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Only logs; AdMob's AdView fetches and shows a banner.
	 */
	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdUnitId(String unit) {
		this.unit = unit;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd " + unit);
	}
}
