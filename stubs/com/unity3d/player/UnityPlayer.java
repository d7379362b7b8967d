// Stand-in for the Unity engine's player: the C# side is not here, so each message meant for a
// Unity object is logged under the tag "Unity" as object.method(message) for a run to read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
