/*
 * Forwards each request to PurchasingService and maps its callbacks onto the base class's answers.
 * The listener is registered with the application context in the constructor, and getIsConfigured
 * stays false until onRegistered.
 */
package com.evtetec.glendale.launchpadframework.iap;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Amazon's store: configured once the service has registered the app; every answer comes back to
 * this listener on the main thread.
 */
public class DMOIAP_ama extends DMOIAP implements PurchasingService.Listener
{
	public DMOIAP_ama(Activity activity)
	{
		super(activity);
		PurchasingService.registerListener(activity.getApplicationContext(), this);
	}

	@Override
	public void getInfoForProducts(String[] productIds)
	{
		// The LinkedHashSet drops duplicate ids and keeps the first order in which they appear.
		PurchasingService.getProductData(new LinkedHashSet<String>(Arrays.asList(productIds)));
	}

	@Override
	public void purchaseProduct(String productId)
	{
		PurchasingService.purchase(productId);
	}

	@Override
	public void restorePurchases()
	{
		PurchasingService.getPurchaseUpdates();
	}

	@Override
	public void onRegistered()
	{
		mIsConfigured = true;
	}

	@Override
	public void onProductDataResponse(Map<String, PurchasingService.Product> productData, Set<String> unavailableSkus)
	{
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (PurchasingService.Product p : productData.values())
		{
			// Each product's sku becomes its id in the answer.
			products.add(product(p.sku, p.title, p.description, p.price));
		}
		// The skus the service could not supply are sent as the "unknown" list.
		answerInfo(products, unavailableSkus);
	}

	@Override
	public void onPurchaseResponse(String sku, String status)
	{
		// Any status other than SUCCESSFUL is passed on as the failure reason.
		answerPurchase(sku, PurchasingService.SUCCESSFUL.equals(status) ? null : status);
	}

	@Override
	public void onPurchaseUpdatesResponse(Set<String> skus)
	{
		// The skus the service reports become the restore answer's owned ids.
		answerRestore(skus);
	}
}
