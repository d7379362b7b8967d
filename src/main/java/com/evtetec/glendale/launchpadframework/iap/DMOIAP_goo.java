/*
 * Answers info and restore calls synchronously from InAppBillingService. A purchase goes through a
 * result screen, and onActivityResult turns that screen's answer into a purchase answer. The store
 * counts as configured only when billing is supported at construction. Only one purchase is
 * tracked at a time, in mPendingId.
 */
package com.evtetec.glendale.launchpadframework.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Google's store. A purchase opens the store's purchase screen for result; the answer comes back
 * through onActivityResult under PURCHASE_REQUEST (Play Games uses 9001, its bridge 1 and 2).
 */
public class DMOIAP_goo extends DMOIAP
{
	static final int PURCHASE_REQUEST = 10001;
	/**
	 * Product id of the latest purchaseProduct call; a second call before the result arrives
	 * overwrites it.
	 */
	private String mPendingId;

	public DMOIAP_goo(Activity activity)
	{
		super(activity);
		mIsConfigured = InAppBillingService.isBillingSupported();
	}

	@Override
	public void getInfoForProducts(String[] productIds)
	{
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		// Starts with every requested id and removes each id the service returns, so the ids left
		// over are the unknown ones; for example, a request for [a,b] that returns only a leaves
		// [b].
		List<String> unknown = new ArrayList<String>(Arrays.asList(productIds));
		try
		{
			for (String details : InAppBillingService.getSkuDetails(Arrays.asList(productIds)))
			{
				JSONObject d = new JSONObject(details);
				String id = d.getString("productId");
				unknown.remove(id);
				products.add(product(id, d.getString("title"), d.getString("description"), d.getString("price")));
			}
		}
		catch (JSONException e)
		{
			// A detail that cannot be parsed ends the loop: the products read so far are kept, and
			// the ids not reached stay in the unknown list.
			Log.e("DMOIAP_goo", "getInfoForProducts: " + e);
		}
		answerInfo(products, unknown);
	}

	@Override
	public void purchaseProduct(String productId)
	{
		mPendingId = productId;
		mActivity.startActivityForResult(InAppBillingService.getBuyIntent(mActivity, productId), PURCHASE_REQUEST);
	}

	@Override
	public void restorePurchases()
	{
		answerRestore(InAppBillingService.getPurchases());
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != PURCHASE_REQUEST)
		{
			return false;
		}
		// The result intent can be null, and then no reason is read.
		String reason = intent == null ? null : intent.getStringExtra(InAppBillingService.REASON);
		// RESULT_OK counts as bought; any other result uses the store's reason, or "cancelled"
		// when there is none.
		answerPurchase(mPendingId, resultCode == Activity.RESULT_OK ? null : reason == null ? "cancelled" : reason);
		// Returns true to tell the caller that this result was consumed here.
		return true;
	}
}
