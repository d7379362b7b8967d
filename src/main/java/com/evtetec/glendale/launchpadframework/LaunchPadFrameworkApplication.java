/*
 * An Application subclass whose analytics setup runs in init, which the activity calls from its
 * own onCreate, not from onCreate here. init reads the platform through the activity singleton and
 * sets the analytics app name and account values from it. shutdown only logs.
 */
package com.evtetec.glendale.launchpadframework;

import android.app.Application;
import android.util.Log;

import com.comscore.analytics.comScore;

public class LaunchPadFrameworkApplication extends Application
{		
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d("LaunchPadFrameworkApplication", "====================== Start Application OnCreate!");
	}
	
	public void init()
	{
		Log.d("LaunchPadFrameworkApplication", "======================Applicaion init!!");
		// getInstance must already return the activity, which the activity ensures by assigning
		// itself before it calls init.
		Log.d("LaunchPadFrameworkApplication", "======================Application Platform: " + LaunchPadFrameworkActivity.getInstance().getPlatform());
		Log.d("LaunchPadFrameworkApplication", "===  Initializing ComScore");

		comScore.setAppContext(this);
		// The Amazon platform gets its own app name. Any other platform, including an empty one,
		// gets the second name.
		if (LaunchPadFrameworkActivity.getInstance().isAmazon() == true)
		{
			comScore.setAppName("LaunchpadFramework-amazon");
		}
		else
		{
			comScore.setAppName("Checkout Challenge");
		}
		
		comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
		comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
		Log.d("LaunchPadFrameworkApplication", "======================Exit Application OnCreate!");
	}
	
	public void shutdown()
	{
		Log.d("LaunchPadFrameworkApplication", "======================Applicaion shutdown!!");
	}
}
