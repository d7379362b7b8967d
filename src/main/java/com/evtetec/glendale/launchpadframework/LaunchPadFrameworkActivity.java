/*
 * Hosts the Unity player and connects platform services to it. onCreate registers the singleton
 * and runs application init, then sets up audio focus, ads, email, sharing and the in-app purchase
 * store, and on the Google platform only, the game services bridge. A manifest meta-data value
 * names the platform, and that value decides which store implementation is built and whether the
 * game services calls run. Lifecycle callbacks forward to the ad wrappers, analytics and the
 * bridge, and they re-apply the phone-only portrait lock. Store results, focus changes and
 * orientation are reported to Unity through UnitySendMessage, and one alarm slot schedules a local
 * notification.
 */
package com.evtetec.glendale.launchpadframework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.burstly.plugins.BurstlyAdWrapper;
import com.burstly.plugins.BurstlyCurrencyWrapper;
import com.comscore.analytics.comScore;
import com.evtetec.emailmanager.EmailManager;
import com.evtetec.glendale.environmentmanager.EnvironmentManagerBridge;
import com.evtetec.glendale.googleplaygameservices.GooglePlayGameServicesBridge;
import com.evtetec.glendale.launchpadframework.iap.DMOIAP;
import com.evtetec.glendale.launchpadframework.iap.DMOIAPDelegateProtocol;
import com.evtetec.glendale.launchpadframework.iap.DMOIAP_ama;
import com.evtetec.glendale.launchpadframework.iap.DMOIAP_goo;
import com.evtetec.sharehelper.ShareHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.Locale;

public class LaunchPadFrameworkActivity extends UnityPlayerActivity implements DMOIAPDelegateProtocol
{
	/**
	 * Read only in _initGooglePlayGameServices, where these settings, the debug flag and the
	 * timeout below are passed to the game services bridge.
	 */
	public static final boolean GPGS_AUTO_SIGN_IN_ON_START = false;
	public static final int GPGS_MAX_CANCELS_FOR_SIGNIN = 1;
	public static final boolean GPGS_DEBUG_LOG = true; 											// Debug logs for GPGS
	public static final int GPGS_REACHABILITY_TIMEOUT = 15000; 									// Timeout for reachability test
	/**
	 * Smallest screen side, in density-independent pixels, at or above which isTablet reports
	 * true.
	 */
	public static final int TABLET_MIN_DP_WEIGHT = 450;
	/**
	 * Assigned only in onCreate, so getInstance returns null until the first onCreate has run.
	 */
	private static LaunchPadFrameworkActivity mInstance;
	private DMOIAP mDMOIAPInstance;
	private boolean mScreenOrientationLocked = false;
	/**
	 * Stays null unless the platform is Google, which is why every lifecycle forward checks it
	 * before use.
	 */
	private GooglePlayGameServicesBridge mGooglePlayGameServicesBridge = null;
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
	{ 		
		Log.d("LaunchPadFrameworkActivity", "======================Start Activity OnCreate!");
		// Must come before init(), because the application's init reads the platform through
		// getInstance().
		mInstance = this;

		init();
		
		EnvironmentManagerBridge.setContext(this);
		EnvironmentManagerBridge.requestAudioFocus();
		
		super.onCreate(savedInstanceState); 
		
		Log.d("LaunchPadFrameworkActivity", "Initializing Burstly.");
		BurstlyAdWrapper.init(this);
		BurstlyCurrencyWrapper.init(this);
		BurstlyAdWrapper.createViewLayout();		
		
		Log.d("LaunchPadFrameworkActivity", "Initializing EmailManager.");
		EmailManager.Init(this);

		ShareHelper.Init(this);
		
		// The store and the game services bridge are both chosen from getPlatform, which is
		// readable from the manifest at this point.
		_initDMOIAP();
		_initGooglePlayGameServices(savedInstanceState);
		
		setOrientation();
		
		Log.d("LaunchPadFrameworkActivity", "======================Exit Activity OnCreate!");
	}
	
	public static LaunchPadFrameworkActivity getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		boolean wasIapActivity = false;
		// The store sees results only once it reports itself configured. If it claims a result,
		// neither the superclass nor the game services bridge receives it.
		if ( mDMOIAPInstance != null && mDMOIAPInstance.getIsConfigured() )
		{
			wasIapActivity = mDMOIAPInstance.onActivityResult(requestCode, resultCode, intent);
		}
		
		if ( !wasIapActivity )
		{
			super.onActivityResult(requestCode, resultCode, intent);	
			
			if ( isGoogle() )
			{
				if( mGooglePlayGameServicesBridge != null )
				{
					mGooglePlayGameServicesBridge.onActivityResult(requestCode, resultCode, intent);
				}
			}
		}
	}
	
	@Override
    public void onResume()
	{		
	    // Always call the superclass method first
	    super.onResume();

		if ( isGoogle() )
		{
			if( mGooglePlayGameServicesBridge != null )
			{
				mGooglePlayGameServicesBridge.onResume();
			}
		}
		
	    comScore.onEnterForeground();
	    
	    BurstlyCurrencyWrapper.onResumeActivity(this);
	    BurstlyAdWrapper.onResumeActivity(this);
	    
	    // Orientation is re-applied on every resume and Unity is told the current one, so the game
	    // gets the right orientation after returning to the foreground.
	    setOrientation();
	    DeviceOrientationEvent();
	    
	    EnvironmentManagerBridge.requestAudioFocus();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		if ( isGoogle() )
		{
			if( mGooglePlayGameServicesBridge != null )
			{
				mGooglePlayGameServicesBridge.onStart(this);
			}
		}			
	}
	
	@Override 
	public void onStop() 
	{ 
		super.onStop(); 
		
		if ( isGoogle() )
		{
			if( mGooglePlayGameServicesBridge != null )
			{
				mGooglePlayGameServicesBridge.onStop();
			}
		}				
	}
	
	@Override
	public void onPause()
	{
	    // Always call the superclass method first
	    super.onPause();
	    comScore.onExitForeground();
	    
	    BurstlyCurrencyWrapper.onPauseActivity(this);
		BurstlyAdWrapper.onPauseActivity(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Teardown order is the ad wrappers, then the game services bridge, then the application
		// shutdown, with the superclass last.
		BurstlyCurrencyWrapper.onDestroyActivity(this);
		BurstlyAdWrapper.onDestroyActivity(this);
		
		if ( isGoogle() )
		{
			if( mGooglePlayGameServicesBridge != null )
			{
				mGooglePlayGameServicesBridge.onDestroy();
			}
		}		
		
		this.shutdown();
		    
		super.onDestroy();
	}
	
	public void exitApp() 
	{
	     this.finish();
	}
	 
	public String getLocale()
	{
		// Concatenating with an empty string yields Locale.toString(), for example en_US.
		return "" + Locale.getDefault();
	}
	 
	public String getBundleIdentifier()
	{
		return getPackageName();
	}
	 
	public String getPlatform()
	{
		String platform = "";
		try 
		{
			// Reads a string meta-data entry from the manifest. If the application has no
			// meta-data, the exception is swallowed and "" is returned. If only the key is absent,
			// the result is null.
			platform = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.evtetec.glendale.launchpadframework.platform");
		} 
		catch (Exception e) { }
		
		return platform;
	}
	
	public boolean isAmazon()
	{
		boolean amazon = false;
		try
		{
			String platform = getPlatform();
			// A null platform throws here and the exception is caught, so isAmazon returns false
			// instead of failing.
			amazon = platform.equalsIgnoreCase("Amazon");
		}
		catch ( Exception e ) {}
		
		return amazon;
	}
	
	public boolean isGoogle()
	{
		boolean google = false;
		try
		{
			String platform = getPlatform();
			// Same handling as isAmazon: a case-insensitive match, and false when the platform is
			// null.
			google = platform.equalsIgnoreCase("Google");
		}
		catch ( Exception e ) {}
		
		return google;
	}
	
	public String getBundleVersion()
	{
		String bundleVersion = "";
		try
		{
			// Returns "" if the lookup fails, and the error is only logged.
			bundleVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		}
		catch ( PackageManager.NameNotFoundException ex )
		{
			Log.e("LaunchPadFrameworkActivity", "Error getBundleVersion() " + ex.toString() );
		}
		catch( Exception ex )
		{
			Log.e("LaunchPadFrameworkActivity", "Error getBundleVersion() " + ex.toString() );
		}
		
		return bundleVersion;
	}
	
	public int getAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public int getDiskSpaceFreeMegabytes()
	{
		// Measures the app's data partition, not external storage.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		int freeSpace = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		// blockSize is a long, so the product is computed in long before it is reduced to
		// megabytes. For example, 250,000 free blocks of 4,096 bytes give 1,024,000,000 bytes,
		// which integer division turns into 976 MB.
		return (int) (freeSpace * blockSize / 1024 / 1024);
	}

	public boolean isTablet()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int dpHeight, dpWidth, smallestWidth;
		
		// we grab the min of the height and width and then if the min is 450 or greater we consider it a tablet
		
		dpHeight = (int)(metrics.heightPixels/metrics.density);
		// Pixels are converted to dp by dividing by density and truncating. A 1080 by 1920 screen
		// at density 3.0 becomes 360 by 640 dp.
		dpWidth = (int)(metrics.widthPixels/metrics.density);
		
		smallestWidth = Math.min( dpHeight, dpWidth );
		// In that example the smaller side is 360, which is below 450, so the device counts as a
		// phone. A 1200 by 1920 screen at density 1.5 gives 800 by 1280 dp and counts as a tablet.
		return ( smallestWidth >= TABLET_MIN_DP_WEIGHT );
	}
	
	private void setOrientation() 
	{	 
		// Only phones are forced to portrait. On tablets the requested orientation is left as it
		// is.
		if (!isTablet()) 
		{	    
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		} 
	}
 
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			Log.d("LaunchPadFrameworkActivity", "onWindowFocusChanged TRUE!");
			// Unity receives the focus state on the EnvironmentManager object as the string 1
			// (focused) or 0 (not focused).
			UnityPlayer.UnitySendMessage("EnvironmentManager", "OnFocusChanged", "1");
		}
		else         	
		{
			Log.d("LaunchPadFrameworkActivity", "onWindowFocusChanged FALSE!");
			UnityPlayer.UnitySendMessage("EnvironmentManager", "OnFocusChanged", "0");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		Log.d("LaunchPadFrameworkActivity", "onConfigurationChanged called!");
		// Re-applies the phone lock and reports the orientation after each configuration change
		// delivered to this activity.
		setOrientation();
		DeviceOrientationEvent();
	}
	

	private void _initGooglePlayGameServices( Bundle savedInstanceState )
	{
		if(isGoogle())
		{
			// Built only on the Google platform, and it receives the same saved state the activity
			// got in onCreate.
			mGooglePlayGameServicesBridge = new GooglePlayGameServicesBridge(GPGS_MAX_CANCELS_FOR_SIGNIN,
																			 GPGS_AUTO_SIGN_IN_ON_START,
																			 GPGS_REACHABILITY_TIMEOUT,
																			 this,
																			 getApplicationContext());
			
			mGooglePlayGameServicesBridge.enableDebugLog(GPGS_DEBUG_LOG);

			mGooglePlayGameServicesBridge.onCreate(savedInstanceState);
		}
	}
	
	private void DeviceOrientationEvent()
	{
		String orientation = "";
		// Phones always report PORTRAIT, which matches the lock set by setOrientation.
		if (!isTablet())
		{
			orientation = "PORTRAIT";
			UnityPlayer.UnitySendMessage("AppController", "DeviceOrientationChange", orientation);
		}
		else
		{
			orientation = "LANDSCAPE";
			
			// Tablets report LANDSCAPE unless the application's current configuration is portrait,
			// so square or undefined orientations also end up as LANDSCAPE.
			switch ( getApplicationContext().getResources().getConfiguration().orientation)
			{
			
				case Configuration.ORIENTATION_PORTRAIT:
					orientation = "PORTRAIT";
					break;
				default:
					break;
			}
			
			if (orientation != "")
			{
				UnityPlayer.UnitySendMessage("AppController", "DeviceOrientationChange", orientation);
			}
		}
	}
	
	private void lockScreenOrientation() 
	{
	}
	private void unlockScreenOrientation() {
		// Returns the activity to sensor-driven rotation and records that the orientation is no
		// longer locked.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mScreenOrientationLocked = false;
	}
	
	/**
	 * Casts the application to LaunchPadFrameworkApplication, so the manifest must declare that
	 * class, or a subclass of it, as the application.
	 */
	public void init()
	{
		Log.d("LaunchPadFrameworkActivity", "init");
		
		((LaunchPadFrameworkApplication)getApplication()).init();
	}
	
	/**
	 * Called from onDestroy after the ad and game services teardown and before super.onDestroy.
	 */
	public void shutdown()
	{
		Log.d("LaunchPadFrameworkActivity","shutdown");
		
		((LaunchPadFrameworkApplication)getApplication()).shutdown();
	}
	
	//////////////////////////////////////////////////
	// In app purchases
	//////////////////////////////////////////////////
	public DMOIAP getDMOIAPInstance() { return mDMOIAPInstance; }
	
	private void _initDMOIAP()
	{
		// Amazon builds get DMOIAP_ama. Every other platform value, including an empty one, gets
		// DMOIAP_goo.
		if( isAmazon() )
		{
			mDMOIAPInstance = new DMOIAP_ama(this);
		}
		else
		{
			mDMOIAPInstance = new DMOIAP_goo(this);
		}
	}
	
	public void scheduleLocalNotificationForCarrots(int frequencyInSeconds, String message, String action){ 
		Log.d("LaunchPadFrameworkActivity", "scheduleNotificationForCarrots(" + frequencyInSeconds + "," + message + ")");
		  Calendar cal = Calendar.getInstance();
		  // The alarm time is now plus frequencyInSeconds; for example, 3600 sets it one hour
		  // ahead.
		  cal.add(Calendar.SECOND, frequencyInSeconds);


		  Intent intent = new Intent(this, LaunchPadFrameworkNotificationReceiver.class);
		  // The receiver shows message as the notification title and action as its text.
		  intent.putExtra("message", message);
		  intent.putExtra("action", action);

		  // Looks up the app_icon drawable by name at runtime. getIdentifier returns 0 if no such
		  // resource exists.
		  int icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
		  Log.d("LaunchPadFrameworkActivity", "icon index: " + icon);


		  intent.putExtra("icon", icon);
		  // Request code 192837 and an intent for the same receiver class identify a single alarm
		  // slot. Scheduling again replaces the pending alarm, and FLAG_UPDATE_CURRENT swaps in
		  // the new extras.
		  PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		  
		  AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		  // One-shot alarm that fires the notification receiver
		  am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

	}
	
	public void cancelLocalNotificationForCarrots() { 
		Log.d("LaunchPadFrameworkActivity", "cancelNotificationForCarrots");		
		Intent intent = new Intent(this, LaunchPadFrameworkNotificationReceiver.class);
		// Must use the same request code and receiver class as the scheduling method so the
		// PendingIntent matches. Extras play no part in matching, so none are needed here.
		PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
	    am.cancel(sender);
	 }
	
	// delegate call backs
	@Override
	public void onPurchaseProduct( String jsonObj )
	{
		Log.d("LaunchPadFrameworkActivity", "onPurchaseProduct: " + jsonObj);
		// Store results pass through as JSON strings to Unity's PlatformStoreService object, and
		// the two callbacks below do the same under their own method names.
		UnityPlayer.UnitySendMessage( "PlatformStoreService", "OnPurchaseProduct", jsonObj );	
	}
	
	@Override
	public void onRestorePurchases ( String jsonString )
	{
		Log.d("LaunchPadFrameworkActivity", "onRestorePurchases: " + jsonString);
		UnityPlayer.UnitySendMessage( "PlatformStoreService", "OnRestorePurchases", jsonString );	
	}
	@Override
	public void onGetInfoForProducts( String jsonString )
	{
		Log.d("LaunchPadFrameworkActivity", "onGetInfoForProducts: " + jsonString);
		UnityPlayer.UnitySendMessage( "PlatformStoreService", "OnGetInfoForProducts", jsonString );	
	}

}
