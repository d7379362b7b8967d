/*
 * Wraps the Urban Airship SDK in a single shared instance. Init takes off with given or default
 * config options, enables push and routes push intents to IntentReceiver, and ShutDown disables
 * push and lands. The activity hooks pass lifecycle events to Airship analytics, and the class
 * also stores a push payload and destination screen set by other code for later reading.
 */
package com.evtetec.airship;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class AirshipManager {

	private static AirshipManager mInstance = null;

	private Bundle mPayload = null;
	private String mDestinationScreen = "";

	public static AirshipManager getInstance() {

		if (mInstance == null) {
			mInstance = new AirshipManager();
		}

		return mInstance;
	}

	public void Init(Application a) {

		Log.d("DisneyAirship", "Init called with default config!");
		Init(a, AirshipConfigOptions.loadDefaultOptions(a));
	}

	public void Init(Application a, AirshipConfigOptions options) {

		Log.d("DisneyAirship", "Init called!");

		UAirship.takeOff(a, options);
		PushManager.enablePush();
		// Route incoming push intents to IntentReceiver
		PushManager.shared().setIntentReceiver(IntentReceiver.class);

	}

	public void ShutDown() {

		// Reverses Init: push is disabled first, then the SDK lands.
		PushManager.disablePush();

		UAirship.land();
	}

	/**
	 * Needs takeOff to have run, since UAirship.shared() is used directly.
	 */
	public void OnActivityStart(Activity a) {
		UAirship.shared().getAnalytics().activityStarted(a);
	}

	public void OnActivityStop(Activity a) {
		UAirship.shared().getAnalytics().activityStopped(a);
	}

	public void setPayload(Bundle payload) {
		mPayload = payload;
	}

	public void setDestinationScreen(String destScreen) {
		mDestinationScreen = destScreen;
	}

	/**
	 * Gives callers an empty string rather than null when no payload has been set.
	 */
	public String getPayloadStr() {
		if (mPayload != null) {
			return mPayload.toString();
		} else {
			return "";
		}
	}

	public Bundle getPayload() {
		return mPayload;
	}

	public String getDestinationScreen() {
		Log.d("DisneyAirship", "getDestinationScreen called!");
		return mDestinationScreen;
	}
}
