// Stand-in for the Burstly ads plug-in: no ads are served; each call is logged under "Burstly".
package com.burstly.plugins;

import android.app.Activity;
import android.util.Log;

public class BurstlyAdWrapper
{
	public static void init(Activity activity) { Log.d("Burstly", "BurstlyAdWrapper.init"); }
	public static void createViewLayout() { Log.d("Burstly", "BurstlyAdWrapper.createViewLayout"); }
	public static void onResumeActivity(Activity activity) { Log.d("Burstly", "BurstlyAdWrapper.onResumeActivity"); }
	public static void onPauseActivity(Activity activity) { Log.d("Burstly", "BurstlyAdWrapper.onPauseActivity"); }
	public static void onDestroyActivity(Activity activity) { Log.d("Burstly", "BurstlyAdWrapper.onDestroyActivity"); }
}
