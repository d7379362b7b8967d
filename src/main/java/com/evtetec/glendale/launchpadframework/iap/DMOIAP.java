/*
 * Base for the stores. Subclasses fetch from their store and hand the results to answerInfo,
 * answerPurchase or answerRestore. Each of these builds one JSON string and passes it to the
 * activity's delegate on the UI thread. The activity must implement DMOIAPDelegateProtocol,
 * because the constructor casts it. mIsConfigured starts false and is set by each subclass.
 */
package com.evtetec.glendale.launchpadframework.iap;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store Unity calls. Both stores answer in one shape:
 * info {"products":[{"id","title","description","price"}],"unknown":[ids]},
 * purchase {"id","success"[,"reason"]}, restore {"ids":[owned ids]}.
 */
public abstract class DMOIAP
{
	protected final Activity mActivity;
	private final DMOIAPDelegateProtocol mDelegate;
	protected boolean mIsConfigured = false;

	protected DMOIAP(Activity activity)
	{
		mActivity = activity;
		mDelegate = (DMOIAPDelegateProtocol) activity;
	}

	public boolean getIsConfigured()
	{
		return mIsConfigured;
	}

	/** True only when the result is this store's purchase screen. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Stores with no result screen keep this false, so the activity can offer each result to
		// the store and go on when it is not consumed.
		return false;
	}

	public abstract void getInfoForProducts(String[] productIds);

	public abstract void purchaseProduct(String productId);

	public abstract void restorePurchases();

	protected static Map<String, Object> product(String id, String title, String description, String price)
	{
		// One product object for the "products" list; JSONObject turns the nested maps and
		// collections into JSON objects and arrays.
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", id);
		p.put("title", title);
		p.put("description", description);
		p.put("price", price);
		return p;
	}

	protected void answerInfo(List<Map<String, Object>> products, Collection<String> unknown)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("products", products);
		m.put("unknown", unknown);
		// The string is built on the calling thread; runOnUiThread runs the callback at once when
		// already on the UI thread and posts it otherwise.
		final String json = new JSONObject(m).toString();
		mActivity.runOnUiThread(() -> mDelegate.onGetInfoForProducts(json));
	}

	/** A null reason means the product was bought. */
	protected void answerPurchase(String id, String reason)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		// success is true only for a null reason; for example, a reason of "cancelled" gives
		// {"id":…,"success":false,"reason":"cancelled"}.
		m.put("success", reason == null);
		if (reason != null)
		{
			m.put("reason", reason);
		}
		final String json = new JSONObject(m).toString();
		mActivity.runOnUiThread(() -> mDelegate.onPurchaseProduct(json));
	}

	protected void answerRestore(Collection<String> ids)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ids", ids);
		final String json = new JSONObject(m).toString();
		mActivity.runOnUiThread(() -> mDelegate.onRestorePurchases(json));
	}
}
