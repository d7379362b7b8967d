/*
 * Bundles an activity, a context, a uid, a username and password, a Unity object name, a method
 * name and an integer integration setting into one object with public fields. The constructor
 * copies each argument unchanged and stores methodName in metName.
 */
package com.evtetec.glendale.launchpadframework;

import android.app.Activity;
import android.content.Context;

public class ABTestingUnityInitPacket
{
	public Activity activity;
	public Context context;
	public String uid;
	public String username;
	public String password;
	public String unityObjectName;
	public String metName;
	public int useIntegration;
	public ABTestingUnityInitPacket(Activity activity, Context context, String uid, String username, String password, String unityObjectName, String methodName, int useIntegration)
	{
		this.activity = activity;
		this.context = context;
		this.uid = uid;
		this.username = username;
		this.password = password;
		this.unityObjectName = unityObjectName;
		this.metName = methodName;
		this.useIntegration = useIntegration;
	}
}
