package com.zalmevia.ampslib.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalmevia.ampslib.DMOAsset;
import com.zalmevia.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.zalmevia.ampslib.DMOAssetManager;
import com.zalmevia.ampslib.DMOAssetManagerDelegateProtocol;
import com.zalmevia.ampslib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Test extends Activity implements View.OnClickListener, DMOAssetManagerDelegateProtocol, DMOAssetDownloaderDelegateProtocol {
	DMOAssetManager dam;
	
	//Properties for AMPS library
	String catalogFileName = "local.catalog";
	/**
	 * True means the server download builds the catalog in memory. It is cleared only after a
	 * catalog file is read or written successfully.
	 */
	boolean buildCatalog = true;
	String docsDir = "/";
	String appName = "miketest";
	String locale = "ge";
	String quality = "hq";
	String appVersion = "";
	String device = "ipad";
	String screenSize = "0768x1024";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//Get local storage directory.  Out places it in Android/data/PACKAGENAME/files/
		File f=Environment.getExternalStorageDirectory();
		// The path has the form external root + "/Android/data/" + package + "/files/", and the
		// catalog file goes directly under it.
		docsDir = f + "/Android/data/" + this.getPackageName() + "/files/";
		
		//Name of catalog file.
		catalogFileName = "local.catalog";
		
		//Initialize library.
		dam = new DMOAssetManager(docsDir, appName, locale, quality, appVersion, device, screenSize);
		
		//Allow downloads over mobile networks as well as wifi.
		dam.setNetworkUseWifiOnly(false);
				
		try
		{
			//Load the local catalog file and set it to load state if it exists
			dam.restoreLocalAssetCatalogStateFromFileAtPath(docsDir + catalogFileName);
			// Reached only if the restore did not throw. If the file is missing or unreadable,
			// buildCatalog stays true.
			buildCatalog = false;
		} catch (IOException e)
		{
			e.printStackTrace();
			
			//Set it to build catalog in memory if we haven't built one before
			buildCatalog = true;
		}
		
		//Start building the catalog here - delegate is set to this class and the library will call object's methods during
		//hooks.
		Log.d(getClass().getSimpleName(), "Network Reachable: " + dam.isNetworkReachable(getApplicationContext()));
		// Without a network the catalog request is never sent, so the finish callback that starts
		// downloads does not run.
		if (dam.isNetworkReachable(getApplicationContext()))
			dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog, this);
		
		Button temp = (Button) this.findViewById(R.id.downloadAllServerAssetsBtn);
		temp.setOnClickListener(this);

		temp = (Button) this.findViewById(R.id.updateDownloadedAssetsBtn);
		temp.setOnClickListener(this);
		
		temp = (Button) this.findViewById(R.id.saveLocalAssetCatalogBtn);
		temp.setOnClickListener(this);
		
		temp = (Button) this.findViewById(R.id.downloadNamedAssetBtn);
		temp.setOnClickListener(this);

		temp = (Button) this.findViewById(R.id.suspendDownloadedQueueBtn);
		temp.setOnClickListener(this);

		temp = (Button) this.findViewById(R.id.resumeDownloadedQueueBtn);
		temp.setOnClickListener(this);
		
		temp = (Button) this.findViewById(R.id.cancelDownloadsBtn);
		temp.setOnClickListener(this);
		
		temp = (Button) this.findViewById(R.id.deleteDownloadsBtn);
		temp.setOnClickListener(this);
		
		temp = (Button) this.findViewById(R.id.button9);
		temp.setOnClickListener(this);

		Log.d(getClass().getSimpleName(), "Network Status: " + dam.isNetworkReachable(getApplicationContext()));
	}
	
	@Override
	protected void onDestroy()
	{
		try
		{
			
			// Downloads are stopped before the catalog is saved, and super.onDestroy() runs last
			// even if the save fails.
			dam.stopAllDownloads();
			//Save local catalog and set to load state
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			buildCatalog = false;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.downloadAllServerAssetsBtn:
				// This one-off delegate handles the catalog result here. Downloads still report to
				// Test.this, and a failed save is logged without changing buildCatalog.
				dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog, new DMOAssetManagerDelegateProtocol()
				{
					
					@Override
					public void assetManagerServerListDidFinishLoading()
					{
						Collection<DMOAsset> localCatalog = dam.getCurrentLocalAssetCatalog().values();
						for (DMOAsset asset : localCatalog)
						{
							if (!asset.isDownloaded()) {
								dam.downloadAssetNamed(asset.getAssetName(), asset.getAssetVersion(), asset.isArchive(), asset.isCompoundAsset(), asset.getAssetName(), Test.this);
							}
						}
						
						try
						{
							dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
						} catch (IOException e)
						{
							Log.e("Test", "Cannot save to: " + docsDir + catalogFileName);
						}
					}
					
					@Override
					public void assetManagerServerListDidFailWithError(final Throwable error)
					{
						Log.d("Test", "Build Catalog failed: " + error.getMessage());
					}
				});
				break;

			case R.id.updateDownloadedAssetsBtn:
				Log.d(getClass().getSimpleName(), "Network Reachable: " + dam.isNetworkReachable(getApplicationContext()));
				final Runnable update = new Runnable()
				{
					@Override
					public void run()
					{
						//Download newer server versions of local assets.
						Collection<DMOAsset> locCat = dam.getCurrentLocalAssetCatalog().values();
						Log.d(Test.class.getSimpleName(), "Local Assets: " + locCat.size());
						Log.d(Test.class.getSimpleName(), "Server Assets: " + dam.getServerAssetCatalog().size());
						for (DMOAsset asset : locCat)
						{
							Log.d(Test.class.getSimpleName(), "L: " + asset.getAssetName() + " v" + asset.getAssetVersion());
							Log.d(Test.class.getSimpleName(), "S: " + asset.getAssetName() + " v" + dam.latestVersionForAssetNamed(asset.getAssetName()));
							if (dam.serverHasNewerVersionForAssetNamed(asset.getAssetName()))
							{
								Log.d(Test.class.getSimpleName(), "Downloading: " + asset.getAssetName());
								// Requests the server's latest version, not the version recorded locally.
								dam.downloadAssetNamed(asset.getAssetName(), dam.latestVersionForAssetNamed(asset.getAssetName()), asset.isArchive(), asset.isCompoundAsset(), asset.getAssetName(), Test.this);
							}
						}
					}
				};
				// With a network the comparison waits for the server catalog; without one it uses the
				// catalogs dam already holds.
				if (dam.isNetworkReachable(getApplicationContext()))
					dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog, new DMOAssetManagerDelegateProtocol()
					{
						@Override
						public void assetManagerServerListDidFinishLoading()
						{
							Test.this.assetManagerServerListDidFinishLoading();
							update.run();
						}

						@Override
						public void assetManagerServerListDidFailWithError(Throwable error)
						{
							Test.this.assetManagerServerListDidFailWithError(error);
						}
					});
				else
					update.run();
				
				break;

			case R.id.downloadNamedAssetBtn:
				EditText et = (EditText) this.findViewById(R.id.assetNameEditText);
				String assetName = et.getText().toString();
				
				// The typed text is passed as both the asset name and the second argument.
				dam.downloadAssetNamed(assetName, assetName, this);
				
				break;
					
			case R.id.saveLocalAssetCatalogBtn:
				try
				{
					dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
					buildCatalog = false;
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				break;
					
			case R.id.suspendDownloadedQueueBtn:
				
				dam.suspendDownloadQueue();
				
				break;
					
			case R.id.resumeDownloadedQueueBtn:

				dam.resumeDownloadQueue();

				break;

			case R.id.cancelDownloadsBtn:
				
				dam.stopAllDownloads();
				
				break;

			case R.id.deleteDownloadsBtn:
				
				// The values are copied into a list first, so removing assets in the loop does not
				// change the collection being iterated.
				List<DMOAsset> localCatalog = new ArrayList<DMOAsset>(dam.getCurrentLocalAssetCatalog().values());
				for (DMOAsset asset : localCatalog)
				{
					dam.removeCatalogAssetNamed(asset.getAssetName(), true);
				}
				
				break;

			case R.id.button9:
				
				// Adds server assets that are not yet in the local catalog. Nothing is downloaded
				// here.
				dam.appendNewServerAssetsToLocalAssetCatalog();
				
				break;
			}
	}

	
	/*
	 * The following callbacks playout for asset catalog building and asset downloading.
	 */
	//Called when finished building asset list.
	@Override
	public void assetManagerServerListDidFinishLoading()
	{
		System.out.println("Serverlist finished loading.");
		
		try
		{
			// Queues every asset not yet marked downloaded, at its catalog version, then saves.
			// Here a failed save only logs and leaves buildCatalog unchanged.
			Collection<DMOAsset> localCatalog = dam.getCurrentLocalAssetCatalog().values();
			for (DMOAsset asset : localCatalog)
			{
				if (!asset.isDownloaded()) {
					dam.downloadAssetNamed(asset.getAssetName(), asset.getAssetVersion(), asset.isArchive(), asset.isCompoundAsset(), asset.getAssetName(), this);
				}
			}
			
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			buildCatalog = false;
		} catch (IOException e1)
		{
			Log.e("Test", "Cannot save to: " + docsDir + catalogFileName);
		}
	}

	//Called when failed to build asset list.
	@Override
	public void assetManagerServerListDidFailWithError(Throwable error)
	{
		System.out.println("Serverlist finished failed.");
	}
	
	//Called when all the assets in the download queue are complete.  Ttypically would use this
	//to notify the user that the download session has completed.
	@Override
	public void onAssetDownloadAllFinished()
	{
		Log.d("", "onAssetDownloadAllFinished CALLED");
		try
		{
			// Saves once the whole queue is done, so the downloaded state survives a restart.
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
		} catch (IOException e1)
		{
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
	}
	
	//Called when a particular asset download completes, useful to know if a certain download finished between downloads.
	@Override
	public void onAssetDownloadComplete(String assetName)
	{
		Log.d("", "onAssetDownloadComplete CALLED: " + assetName);
	}
	
	//Called if running asset download is cancelled.
	@Override
	public void onAssetDownloadCancelled(String message)
	{
		Log.d("", "onAssetDownloadCancelled CALLED: " + message);
	}
	
	//Called when download initiates.
	@Override
	public void onAssetDownloadStarted(String message)
	{
		Log.d("", "onAssetDownloadStarted CALLED: " + message);
	}
	
	//Called if a download should fail.
	@Override
	public void onAssetDownloadFailed(String message, Exception ex)
	{
		Log.d("", "onAssetDownloadFailed CALLED: " + message + ", Error: " + ex.toString());
	}
	
	/**
	 * The last whole percent logged. It starts at 0, so a first update of 0 is not logged.
	 */
	int oldPercent = 0;
	//Called with progress updates on the current download.
	@Override
	public void onAssetDownloadProgressUpdate(String assetName, float percentDownloaded)
	{
		Log.d("", "onAssetDownloadProgressUpdate CALLED: " + assetName + ", percentDownloaded: " + percentDownloaded + " %");
	}
	
	//Called with total asset queue download progress.
	@Override
	public void onAssetDownloadTotalProgressUpdate(float percentDownloaded)
	{
		//Divide by 100 to get 0.0 -> 1.0 value
		if (((int)percentDownloaded != oldPercent) && ((int)percentDownloaded % 2 == 0))
		{
			// Logs only when the whole percent changes and is even. For example 37.9 truncates to
			// 37 and is skipped, while 38.2 gives 38 and is logged once.
			Log.d("", "onAssetDownloadTotalProgressUpdate CALLED:  percentDownloaded: " + (percentDownloaded/100.0f) + " %");
			oldPercent = (int)percentDownloaded;
		}
	}
	
	
}
