// Stand-in for Google Play's in-app billing service and its purchase screen. A run or test fills
// the catalogue as the Play console would; the purchase screen takes no payment, so every purchase
// ends unpaid and the player owns nothing to restore.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService
{
	public static final String REASON = "reason";
	private static final Map<String, String> sCatalogue = new HashMap<String, String>();

	public static void addProduct(String id, String title, String description, String price)
	{
		sCatalogue.put(id, new JSONObject(Map.of("productId", id, "title", title, "description", description, "price", price)).toString());
	}

	public static boolean isBillingSupported()
	{
		return true;
	}

	/** JSON details of the listed ids found in the catalogue. */
	public static List<String> getSkuDetails(List<String> ids)
	{
		List<String> details = new ArrayList<String>();
		for (String id : ids)
		{
			if (sCatalogue.containsKey(id))
			{
				details.add(sCatalogue.get(id));
			}
		}
		return details;
	}

	public static Intent getBuyIntent(Context context, String id)
	{
		return new Intent(context, PurchaseScreen.class).putExtra("productId", id);
	}

	public static List<String> getPurchases()
	{
		return new ArrayList<String>();
	}

	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			String id = getIntent().getStringExtra("productId");
			setResult(RESULT_CANCELED, new Intent().putExtra(REASON, sCatalogue.containsKey(id) ? "not paid" : "unknown product"));
			finish();
		}
	}
}
