// Stand-in for the comScore analytics library: nothing is sent; each call is logged under "comScore".
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore
{
	public static void setAppContext(Context context) { Log.d("comScore", "setAppContext"); }
	public static void setAppName(String name) { Log.d("comScore", "setAppName " + name); }
	public static void setCustomerC2(String c2) { Log.d("comScore", "setCustomerC2"); }
	public static void setPublisherSecret(String secret) { Log.d("comScore", "setPublisherSecret"); }
	public static void onEnterForeground() { Log.d("comScore", "onEnterForeground"); }
	public static void onExitForeground() { Log.d("comScore", "onExitForeground"); }
}
