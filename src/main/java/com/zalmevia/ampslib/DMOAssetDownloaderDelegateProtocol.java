package com.zalmevia.ampslib;

/** Hears, on the main thread, what the download queue does; percents run from 0 to 100. */
public interface DMOAssetDownloaderDelegateProtocol
{
	void onAssetDownloadStarted(String assetName);

	void onAssetDownloadProgressUpdate(String assetName, float percentDownloaded);

	void onAssetDownloadTotalProgressUpdate(float percentDownloaded);

	void onAssetDownloadComplete(String assetName);

	void onAssetDownloadFailed(String assetName, Exception ex);

	void onAssetDownloadCancelled(String assetName);

	void onAssetDownloadAllFinished();
}
