/*
 * Walks through a session as the game scripts would: it starts the activity, prints device facts,
 * queries products and restores purchases, signs in to game services and submits a score, then
 * prints every line sent to the "Unity" tag. The main looper is idled after sign-in and after the
 * score so that their posted answers are logged before printing. Only carrots.100 is added to the
 * catalogue, so gold.bar is the product the store cannot find. A com.google account is added to
 * the account manager before the user-initiated sign-in starts.
 */
package com.evtetec.glendale.launchpadframework;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.evtetec.glendale.environmentmanager.EnvironmentManagerBridge;
import com.evtetec.glendale.googleplaygameservices.GooglePlayGameServicesBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part (README: mvn test -Dtest=UnityExample): starts the game activity, makes the
 * calls the C# scripts make and prints what comes back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void playUnity()
	{
		LaunchPadFrameworkActivity game = Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup().get();
		System.out.println("locale " + EnvironmentManagerBridge.getLocale() + ", platform " + EnvironmentManagerBridge.getPlatform() + ", free MB " + EnvironmentManagerBridge.getDiskSpaceFreeMegabytes());
		InAppBillingService.addProduct("carrots.100", "100 carrots", "A bag of carrots", "$0.99");
		game.getDMOIAPInstance().getInfoForProducts(new String[] { "carrots.100", "gold.bar" });
		game.getDMOIAPInstance().restorePurchases();
		shadowOf(AccountManager.get(game)).addAccount(new Account("player@localhost", "com.google"));
		GooglePlayGameServicesBridge.instance().beginUserInitiatedSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		GooglePlayGameServicesBridge.instance().submitScore("leaderboard.carrots", 1200);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			System.out.println("Unity <- " + item.msg);
		}
	}
}
