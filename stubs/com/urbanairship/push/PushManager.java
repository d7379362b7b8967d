// Stand-in for the push library's push manager: it keeps whether push is enabled and which receiver
// is registered. deliverPush plays the push service: while the library is flying and push is enabled,
// the push's extras go to the registered receiver as the received and then the opened broadcast.
package com.urbanairship.push;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;

public class PushManager
{
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	private static final PushManager shared = new PushManager();
	private static boolean enabled;
	private Class<?> receiver;

	public static void enablePush()
	{
		enabled = true;
	}

	public static void disablePush()
	{
		enabled = false;
	}

	public static PushManager shared()
	{
		return shared;
	}

	public void setIntentReceiver(Class<?> c)
	{
		receiver = c;
	}

	public static void deliverPush(Bundle extras)
	{
		Application app = UAirship.getApplicationContext();
		if (app != null && enabled && shared.receiver != null)
		{
			for (String action : new String[] { ACTION_PUSH_RECEIVED, ACTION_NOTIFICATION_OPENED })
			{
				app.sendBroadcast(new Intent(action).setClass(app, shared.receiver).putExtras(extras));
			}
		}
	}
}
