// Stand-in for the ad service's banner view (the ad service is not rebuilt here): it makes no
// network call and shows a plain grey strip of the banner's height in place of an ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	/**
	 * Shows the placeholder strip.
	 */
	public void loadAd(AdRequest request) {
		setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * Called when the activity pauses; the strip holds nothing to release.
	 */
	public void a() {
	}
}
