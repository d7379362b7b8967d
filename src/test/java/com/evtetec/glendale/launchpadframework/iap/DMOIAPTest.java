/*
 * Checks, for both store platforms, the exact messages the game's store object sends to Unity for
 * product info, a purchase and a restore, and checks that it ignores activity results meant for
 * others. Catalogues are filled through each billing class's static addProduct before the activity
 * starts. unity() filters the "Unity" log down to store lines and the sign-in-cancelled line, so
 * other startup output does not affect the comparisons.
 */
package com.evtetec.glendale.launchpadframework.iap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;
import com.evtetec.glendale.launchpadframework.LaunchPadFrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMOIAPTest
{
	/**
	 * S is the prefix shared by every store answer; G is the line produced when a cancelled result
	 * with request code 9001 arrives, as the last test shows.
	 */
	static final String S = "PlatformStoreService.On", G = "DisneyMobile.CoreUnitySystems.GooglePlayGameServicesAndroidManager.OnSignInCancelled()";
	/**
	 * Expected answer for coins, nope and gems: found products keep request order and ids missing
	 * from the catalogue go to the unknown list.
	 */
	static final String INFO = S + "GetInfoForProducts({\"products\":[{\"id\":\"coins\",\"title\":\"Coins\",\"description\":\"100 coins\",\"price\":\"$0.99\"},"
		+ "{\"id\":\"gems\",\"title\":\"Gems\",\"description\":\"10 gems\",\"price\":\"$1.99\"}],\"unknown\":[\"nope\"]})";
	/**
	 * No purchase ever completes, so a restore finds an empty id list.
	 */
	static final String RESTORE = S + "RestorePurchases({\"ids\":[]})";

	static List<String> unity()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			if (item.msg.startsWith(S) || item.msg.equals(G))
			{
				lines.add(item.msg);
			}
		}
		return lines;
	}

	static LaunchPadFrameworkActivity game()
	{
		return Robolectric.buildActivity(LaunchPadFrameworkActivity.class).setup().get();
	}

	/** The purchase screen the game opened answers, and its result goes back to the game. */
	static void answerPurchaseScreen(LaunchPadFrameworkActivity game)
	{
		// Takes the intent the game started for a result, runs that screen to its end, and hands
		// its result code and data back to the game.
		Intent buy = shadowOf(game).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, buy).setup().get();
		shadowOf(game).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void googleStoreAnswersUnity()
	{
		InAppBillingService.addProduct("coins", "Coins", "100 coins", "$0.99");
		InAppBillingService.addProduct("gems", "Gems", "10 gems", "$1.99");
		LaunchPadFrameworkActivity game = game();
		DMOIAP store = game.getDMOIAPInstance();
		store.getInfoForProducts(new String[] { "coins", "nope", "gems" });
		// The purchase screen ends cancelled with reason "not paid" for a known id, which the
		// store reports as an unsuccessful purchase.
		store.purchaseProduct("coins");
		answerPurchaseScreen(game);
		store.restorePurchases();
		assertEquals(List.of(INFO, S + "PurchaseProduct({\"id\":\"coins\",\"success\":false,\"reason\":\"not paid\"})", RESTORE), unity());
	}

	@Test
	public void amazonStoreAnswersUnity()
	{
		PurchasingService.addProduct("coins", "Coins", "100 coins", "$0.99");
		PurchasingService.addProduct("gems", "Gems", "10 gems", "$1.99");
		Application app = RuntimeEnvironment.getApplication();
		// Capital A: the platform check accepts this case as well as the lower-case value used in
		// the activity test.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("com.evtetec.glendale.launchpadframework.platform", "Amazon");
		DMOIAP store = game().getDMOIAPInstance();
		store.getInfoForProducts(new String[] { "coins", "nope", "gems" });
		// Amazon answers are posted to the main looper, so none reach Unity until idle() runs; the
		// INVALID_SKU status becomes the reason.
		store.purchaseProduct("nope");
		store.restorePurchases();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(INFO, S + "PurchaseProduct({\"id\":\"nope\",\"success\":false,\"reason\":\"INVALID_SKU\"})", RESTORE), unity());
	}

	@Test
	public void storeTakesOnlyItsOwnActivityResult()
	{
		LaunchPadFrameworkActivity game = game();
		game.getDMOIAPInstance().purchaseProduct("nope");
		// Request code 9001 goes to the game-services handling, which reports a cancelled sign-in,
		// while the store adds nothing; only the buy screen's own result produces the purchase
		// line.
		game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(G), unity());
		answerPurchaseScreen(game);
		assertEquals(List.of(G, S + "PurchaseProduct({\"id\":\"nope\",\"success\":false,\"reason\":\"unknown product\"})"), unity());
	}
}
