/*
 * Exercises GooglePlayGameServicesBridge on a Robolectric LaunchPadFrameworkActivity and checks
 * each outcome by the Unity-tagged message it posts. sent idles the main looper, asserts that the
 * named GooglePlayGameServicesAndroidManager call appears, and clears the log, so each check sees
 * only messages since the previous one. Sign-in succeeds once a Google account exists in the
 * shadow AccountManager; without one, sign-in starts the resolution screen.
 */
package com.evtetec.glendale.googleplaygameservices;

import static com.google.android.gms.games.GamesStatusCodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evtetec.glendale.launchpadframework.LaunchPadFrameworkActivity;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesBridgeTest
{
	private LaunchPadFrameworkActivity activity;
	private GooglePlayGameServicesBridge bridge;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup().get();
		bridge = GooglePlayGameServicesBridge.instance();
	}

	private String sent(String call)
	{
		shadowOf(Looper.getMainLooper()).idle();
		String log = ShadowLog.getLogsForTag("Unity").toString();
		ShadowLog.clear();
		assertTrue(log, log.contains("GooglePlayGameServicesAndroidManager." + call));
		return log;
	}

	private void addAccount()
	{
		// A com.google account is what lets the connect succeed.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	private void signIn()
	{
		addAccount();
		bridge.beginUserInitiatedSignIn();
		sent("OnSignInSucceeded()");
	}

	private void result(int code)
	{
		// Goes through the activity with null data, as the sign-in screen's answer would.
		activity.onActivityResult(GameHelper.RC_RESOLVE, code, null);
	}

	@Test
	public void signInFlows()
	{
		// With no account yet, sign-in starts the resolution screen under RC_RESOLVE.
		bridge.beginUserInitiatedSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameHelper.RC_RESOLVE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		result(Activity.RESULT_CANCELED);
		sent("OnSignInCancelled()");
		// Here one cancel is already enough for auto sign-in to be ignored.
		bridge.attemptAutoSignIn();
		sent("OnAutoSignInIgnored()");
		bridge.beginUserInitiatedSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		// The account is added before RESULT_OK, so the reconnect that follows succeeds.
		addAccount();
		result(Activity.RESULT_OK);
		sent("OnSignInSucceeded()");
		assertTrue(bridge.isSignedIn());
		bridge.signOut();
		// After signOut the bridge no longer reports being signed in.
		assertFalse(bridge.isSignedIn());

		// These answers go straight to the listener without a new sign-in screen.
		result(GamesActivityResultCodes.RESULT_LICENSE_FAILED);
		sent("OnLicenseFailed()");
		// 12345 is no known code, so it reports an unknown error.
		result(12345);
		sent("OnUnknownError()");
		result(GamesActivityResultCodes.RESULT_APP_MISCONFIGURED);
		sent("OnSignInFailed()");
		// With no active network, the sign-in fails at once.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		bridge.beginUserInitiatedSignIn();
		sent("OnSignInFailed()");
	}

	@Test
	public void achievements()
	{
		signIn();
		bridge.showAchievements();
		assertEquals(GooglePlayGameServicesBridge.REQUEST_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		bridge.revealAchievement("ACH_GOLDEN");
		sent("OnAchievementRevealed(ACH_GOLDEN)");
		bridge.unlockAchievement("ACH_FIRST");
		sent("OnAchievementUnlocked(ACH_FIRST)");
		// Revealing an achievement that is already unlocked reports it as unlocked.
		bridge.revealAchievement("ACH_FIRST");
		sent("OnAchievementUnlocked(ACH_FIRST)");
		bridge.incrementAchievement("ACH_FARMER", 600);
		sent("OnAchievementIncremented(ACH_FARMER)");
		// Together the two 600-step increments pass ACH_FARMER's 1,000 total steps, so the second
		// one unlocks it.
		bridge.incrementAchievement("ACH_FARMER", 600);
		sent("OnAchievementUnlocked(ACH_FARMER)");
		bridge.setStepsForAchievement("ACH_GARDENER", 4);
		// The steps-set message carries the id and current value as JSON.
		sent("OnAchievementStepsSet({\"achievementId\":\"ACH_GARDENER\",\"currentValue\":4})");
		bridge.unlockAchievement("ACH_NONE");
		sent("OnAchievementUnknown(ACH_NONE)");
		bridge.incrementAchievement("ACH_GOLDEN", 1);
		// ACH_GOLDEN is not incremental, so the increment is refused.
		sent("OnAchievementNotIncremental(ACH_GOLDEN)");
	}

	@Test
	public void leaderboards()
	{
		signIn();
		bridge.showLeaderboard("LB");
		assertEquals("LB", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		bridge.showAllLeaderboards();
		assertEquals(GooglePlayGameServicesBridge.REQUEST_LEADERBOARD, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		bridge.submitScore("LB", 1200);
		// The first score of 1200 is a new best, formatted as "1,200".
		sent("OnSubmitScoreSucceeded({\"result\":{\"leaderboardId\":\"LB\",\"newBest\":true,\"rawScore\":\"1200\",\"formattedScore\":\"1,200\"}})");
		bridge.submitScore("LB", 900);
		// The lower 900 is not a new best; only this prefix of the message is matched.
		sent("OnSubmitScoreSucceeded({\"result\":{\"leaderboardId\":\"LB\",\"newBest\":false,\"rawScore\":\"900\"");
	}

	@Test
	public void loadMetaData() throws Exception
	{
		signIn();
		bridge.fetchAllAchievementMetaData(true);
		String log = sent("OnAchievementMetaDataReceived({");
		// The JSON is cut from the log between the first "({" and the last ")".
		JSONArray list = new JSONObject(log.substring(log.indexOf("({") + 1, log.lastIndexOf(")"))).getJSONArray("achievements");
		assertEquals(4, list.length());
		JSONObject farmer = list.getJSONObject(1);
		assertEquals("ACH_FARMER", farmer.getString("achievementId"));
		// The incremental ACH_FARMER has type "1", while the first entry, a non-incremental
		// achievement, has totalSteps "-1".
		assertEquals("1", farmer.getString("type"));
		assertEquals("1,000", farmer.getString("formattedTotalSteps"));
		assertEquals("-1", list.getJSONObject(0).getString("totalSteps"));
	}

	@Test
	public void statusCodesReachUnity()
	{
		int[] codes = { STATUS_ACHIEVEMENT_NOT_INCREMENTAL, STATUS_ACHIEVEMENT_UNKNOWN, STATUS_ACHIEVEMENT_UNLOCKED, STATUS_ACHIEVEMENT_UNLOCK_FAILURE, STATUS_CLIENT_RECONNECT_REQUIRED, STATUS_INTERNAL_ERROR, STATUS_LICENSE_CHECK_FAILED, STATUS_NETWORK_ERROR_NO_DATA, STATUS_NETWORK_ERROR_OPERATION_DEFERRED, STATUS_NETWORK_ERROR_STALE_DATA };
		String[] calls = { "AchievementNotIncremental(A)", "AchievementUnknown(A)", "AchievementUnlocked(A)", "AchievementUnlockFailed(A)", "ReconnectRequired()", "InternalError()", "LicenseCheckFailed()", "NetworkErrorNoData()", "NetworkErrorOperationDeferred()", "NetworkErrorStaleData()" };
		for (int i = 0; i < codes.length; i++)
		{
			// Each non-OK status returns a non-empty string and posts its matching On… call.
			assertNotEquals("", bridge.processAchievementResult("A", codes[i]));
			sent("On" + calls[i]);
		}
		// STATUS_OK returns an empty string and posts nothing.
		assertEquals("", bridge.processAchievementResult("A", STATUS_OK));
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}

	@Test
	public void lifecycleSkipsHelperNeverCreated()
	{
		// as when Play services were missing at onCreate and present again by onResume
		GooglePlayGameServicesBridge b = new GooglePlayGameServicesBridge(1, false, 1000, activity, activity);
		b.onResume();
		b.onStop();
		b.onDestroy();
	}
}
