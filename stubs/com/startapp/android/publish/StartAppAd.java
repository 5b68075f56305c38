// Stand-in for the StartApp ad SDK, which is an outside ad service and is not rebuilt here.
// Each call only logs that the ad was asked for: no network, no view.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	/**
	 * The context argument is dropped, so these instances hold no state.
	 */
	public StartAppAd(Context context) {
	}

	public void showAd() {
		// Each message equals its method name, which is what the test's list of ad calls compares
		// against.
		Log.i("StartAppAd", "showAd");
	}

	public void loadAd() {
		Log.i("StartAppAd", "loadAd");
	}

	public void onResume() {
		Log.i("StartAppAd", "onResume");
	}

	public void onPause() {
		Log.i("StartAppAd", "onPause");
	}

	public void onBackPressed() {
		Log.i("StartAppAd", "onBackPressed");
	}
}
