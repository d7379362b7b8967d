package com.evtetec.airship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.push.PushManager;

/**
 * Receives the push library's intents. An opened push hands its extras and its "destinationScreen"
 * extra to AirshipManager and opens the app; a push that only arrives is logged.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			AirshipManager.getInstance().setPayload(intent.getExtras());
			AirshipManager.getInstance().setDestinationScreen(intent.getStringExtra("destinationScreen"));

			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else {
			Log.d("DisneyAirship", "Push received: " + intent.getExtras());
		}
	}
}
