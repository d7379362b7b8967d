/*
 * Tests ABTestingUnity against JSON files named by the system properties abtesting.int and
 * abtesting.prod, and reads its answer back from Unity-tagged log lines.
 */
package com.ct.abtestingunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtetec.glendale.launchpadframework.LaunchPadFrameworkActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ABTestingUnityTest
{
	@Before
	public void setUp() throws Exception
	{
		// The assertions read the int document when useIntegration is 1 and the prod document when
		// it is 0.
		document("int", "{\"exp\":[{\"coins\":1,\"rate\":0.5,\"name\":\"red\"},{\"coins\":2,\"rate\":1.5,\"name\":\"blue\"}]}");
		document("prod", "{\"exp\":[{\"coins\":10},{\"coins\":20}]}");
		Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup();
	}

	private static void document(String endpoint, String json) throws Exception
	{
		// The temporary file is handed over as a file URI through the property.
		File f = File.createTempFile("abtest", ".json");
		f.deleteOnExit();
		Files.writeString(f.toPath(), json);
		System.setProperty("abtesting." + endpoint, f.toURI().toString());
	}

	// Initialize as Unity calls it; waits for the answer the service posts to the main thread.
	private static String initialize(String uid, int useIntegration) throws Exception
	{
		// Clearing the log first ensures that only this call's answer is found.
		ShadowLog.clear();
		ABTestingUnity.Initialize(uid, "user", "pass", "AB", "OnInit", useIntegration, "google");
		// Up to 500 rounds of 10 ms, about 5 seconds, running queued main-looper tasks each round;
		// null means no "AB." line appeared.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity"))
			{
				if (l.msg.startsWith("AB."))
				{
					return l.msg;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void initializeAnswersZeroAndGettersReadTheUidsVariant() throws Exception
	{
		ABTestingUnity ab = ABTestingUnity.getInstance();
		// uid a reads the second variant of the int document: coins 2, rate 1.5, name blue.
		assertEquals("AB.OnInit(0)", initialize("a", 1));
		assertEquals(2, ab.GetIntResult("exp", "coins", 0));
		assertEquals(1.5f, ab.GetFloatResult("exp", "rate", 0f), 0f);
		assertEquals("blue", ab.GetStringResult("exp", "name", "none"));
		// A key missing from the variant returns the default.
		assertEquals("none", ab.GetStringResult("exp", "size", "none"));
		ab.FlushLog();
		ab.FlushLog();
		// The two FlushLog calls together leave four ABTesting log lines.
		assertEquals(4, ShadowLog.getLogsForTag("ABTesting").size());

		assertEquals("AB.OnInit(0)", initialize("b", 0));
		// uid b reads the first prod variant, coins 10.
		assertEquals(10, ab.GetIntResult("exp", "coins", 0));
		// An unknown experiment returns the default, 7.
		assertEquals(7, ab.GetIntResult("other", "coins", 7));
	}

	@Test
	public void missingUnreadableOrBadDocumentAnswersOne() throws Exception
	{
		// A cleared property, a missing file, and exp given as an object instead of an array each
		// answer 1.
		System.clearProperty("abtesting.prod");
		assertEquals("AB.OnInit(1)", initialize("a", 0));
		System.setProperty("abtesting.prod", "file:/nonexistent/ab.json");
		assertEquals("AB.OnInit(1)", initialize("a", 0));
		document("prod", "{\"exp\":{\"coins\":1}}");
		assertEquals("AB.OnInit(1)", initialize("a", 0));
	}
}
