package com.zalmevia.ampslib;

/** Hears, on the main thread, how a server catalog download ended. */
public interface DMOAssetManagerDelegateProtocol
{
	void assetManagerServerListDidFinishLoading();

	void assetManagerServerListDidFailWithError(Throwable error);
}
