// Stand-in for the push library's core: it keeps whether the library is flying (taken off, not landed)
// and the application it took off with; its analytics log activity starts and stops under "UAirship".
package com.urbanairship;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class UAirship
{
	private static Application app;
	private static final UAirship shared = new UAirship();
	private final Analytics analytics = new Analytics();

	public static void takeOff(Application a, AirshipConfigOptions options)
	{
		app = a;
	}

	public static void land()
	{
		app = null;
	}

	// The application while flying, else null.
	public static Application getApplicationContext()
	{
		return app;
	}

	public static UAirship shared()
	{
		return shared;
	}

	public Analytics getAnalytics()
	{
		return analytics;
	}

	public static class Analytics
	{
		public void activityStarted(Activity a)
		{
			Log.d("UAirship", "activityStarted " + a.getLocalClassName());
		}

		public void activityStopped(Activity a)
		{
			Log.d("UAirship", "activityStopped " + a.getLocalClassName());
		}
	}
}
