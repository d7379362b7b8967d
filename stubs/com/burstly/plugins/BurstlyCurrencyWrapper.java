// Stand-in for the Burstly currency plug-in: no currency service; each call is logged under "Burstly".
package com.burstly.plugins;

import android.app.Activity;
import android.util.Log;

public class BurstlyCurrencyWrapper
{
	public static void init(Activity activity) { Log.d("Burstly", "BurstlyCurrencyWrapper.init"); }
	public static void onResumeActivity(Activity activity) { Log.d("Burstly", "BurstlyCurrencyWrapper.onResumeActivity"); }
	public static void onPauseActivity(Activity activity) { Log.d("Burstly", "BurstlyCurrencyWrapper.onPauseActivity"); }
	public static void onDestroyActivity(Activity activity) { Log.d("Burstly", "BurstlyCurrencyWrapper.onDestroyActivity"); }
}
