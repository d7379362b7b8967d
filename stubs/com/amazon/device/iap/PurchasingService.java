// Stand-in for Amazon's in-app purchasing client. A run or test fills the catalogue as Amazon's
// console would; no payment can be made, so every purchase ends unpaid and the player owns nothing
// to restore. Answers reach the registered listener later, on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PurchasingService
{
	public static final String SUCCESSFUL = "SUCCESSFUL";

	public interface Listener
	{
		void onRegistered();
		void onProductDataResponse(Map<String, Product> productData, Set<String> unavailableSkus);
		void onPurchaseResponse(String sku, String status);
		void onPurchaseUpdatesResponse(Set<String> skus);
	}

	public static class Product
	{
		public final String sku, title, description, price;

		Product(String sku, String title, String description, String price)
		{
			this.sku = sku;
			this.title = title;
			this.description = description;
			this.price = price;
		}
	}

	private static final Map<String, Product> sCatalogue = new HashMap<String, Product>();
	private static Listener sListener;

	public static void addProduct(String sku, String title, String description, String price)
	{
		sCatalogue.put(sku, new Product(sku, title, description, price));
	}

	public static void registerListener(Context context, Listener listener)
	{
		sListener = listener;
		post(() -> listener.onRegistered());
	}

	public static void getProductData(Set<String> skus)
	{
		Map<String, Product> found = new LinkedHashMap<String, Product>();
		Set<String> unavailable = new LinkedHashSet<String>();
		for (String sku : skus)
		{
			if (sCatalogue.containsKey(sku))
			{
				found.put(sku, sCatalogue.get(sku));
			}
			else
			{
				unavailable.add(sku);
			}
		}
		post(() -> sListener.onProductDataResponse(found, unavailable));
	}

	public static void purchase(String sku)
	{
		String status = sCatalogue.containsKey(sku) ? "FAILED: not paid" : "INVALID_SKU";
		post(() -> sListener.onPurchaseResponse(sku, status));
	}

	public static void getPurchaseUpdates()
	{
		post(() -> sListener.onPurchaseUpdatesResponse(new LinkedHashSet<String>()));
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
