package com.evtetec.glendale.launchpadframework.iap;

/**
 * Receives the store's answers, each as one JSON string, on the main thread.
 */
public interface DMOIAPDelegateProtocol
{
	void onPurchaseProduct(String jsonObj);
	void onRestorePurchases(String jsonString);
	void onGetInfoForProducts(String jsonString);
}
