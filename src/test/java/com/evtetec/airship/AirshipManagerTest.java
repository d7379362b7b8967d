/*
 * Delivers pushes through PushManager.deliverPush alongside a Robolectric
 * LaunchPadFrameworkActivity, and checks what AirshipManager records and whether the game's launch
 * activity starts.
 */
package com.evtetec.airship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.evtetec.glendale.launchpadframework.LaunchPadFrameworkActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirshipManagerTest
{
	private final Activity game = Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup().get();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AirshipManager airship = AirshipManager.getInstance();

	private void push(String alert)
	{
		Bundle extras = new Bundle();
		extras.putString("alert", alert);
		extras.putString("destinationScreen", "Shop");
		// Idles first so that earlier main-looper work cannot mix in, and clears started
		// activities so the assertions see only this push's launch.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearNextStartedActivities();
		PushManager.deliverPush(extras);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openedPushReachesAirshipManagerAndOpensTheGame()
	{
		// The payload string is empty before any push.
		assertEquals("", airship.getPayloadStr());
		airship.Init(app);
		airship.OnActivityStart(game);
		push("Carrots!");
		assertEquals("Carrots!", airship.getPayload().getString("alert"));
		assertEquals("Shop", airship.getDestinationScreen());
		// The package's launch intent resolves to LaunchPadFrameworkActivity.
		assertEquals(LaunchPadFrameworkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		airship.OnActivityStop(game);
	}

	@Test
	public void pushAfterShutDownReachesNothing()
	{
		airship.Init(app);
		// After ShutDown, a push neither reaches the payload nor opens an activity.
		airship.ShutDown();
		push("Late");
		assertFalse(airship.getPayloadStr().contains("Late"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
