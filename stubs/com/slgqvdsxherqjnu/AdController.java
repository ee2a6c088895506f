/*
 * Stand-in for the ad network's SDK, which no package registry serves. It has only the members
 * MainActivity calls and serves no ad: loadAd() only says so.
 */
package com.slgqvdsxherqjnu;

import android.app.Activity;

public class AdController {

	private final String adId;

	public AdController(Activity activity, String adId) {
		this.adId = adId;
	}

	public void loadAd() {
		System.out.println("AdController stand-in: no ad served for " + adId);
	}

	public void setAdditionalDockingMargin(int margin) {
	}
}
