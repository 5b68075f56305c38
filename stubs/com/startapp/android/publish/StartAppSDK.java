// Stand-in for the StartApp ad SDK, which is an outside ad service and is not rebuilt here.
// The call only logs that the SDK was started: no network.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	/**
	 * returnAds is ignored and only appId reaches the log, under its own tag.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "init " + appId);
	}
}
