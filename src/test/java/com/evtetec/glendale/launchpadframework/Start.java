package com.evtetec.glendale.launchpadframework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts one activity in Robolectric and prints its log (README: mvn test -Dtest=Start -Dactivity=...).
 * Not part of the test suite: surefire's default patterns do not take it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		String name = System.getProperty("activity", LaunchPadFrameworkActivity.class.getName());
		Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
