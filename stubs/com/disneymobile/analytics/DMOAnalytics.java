// Stand-in for the DMO analytics library: one shared instance that records nothing.
package com.disneymobile.analytics;

public class DMOAnalytics
{
	private static final DMOAnalytics sharedInstance = new DMOAnalytics();

	public static DMOAnalytics sharedAnalyticsManager()
	{
		return sharedInstance;
	}
}
