/*
 * Exposes device and app information to Unity through static methods, plus two channels that send
 * messages back to the Unity object "EnvironmentManager": headset plug events and alert button
 * choices. Most methods use the static context from setContext, so it must be set first, and
 * showAlert also needs it to be an Activity. Platform and store checks are passed on to the
 * LaunchPadFrameworkActivity instance.
 */
package com.evtetec.glendale.environmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.evtetec.glendale.launchpadframework.LaunchPadFrameworkActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;

/**
 * Bridge to expose Android native information.
 */
public class EnvironmentManagerBridge {

	/**
	 * Only getBundleIdentifier and getBundleVersion check this for null; every other method that
	 * uses it needs setContext to have run first.
	 */
	private static Context mContext = null;
	/**
	 * Kept so the next listenForHeadphonesConnected call can unregister it before registering a
	 * new one.
	 */
	private static MusicIntentReceiver mMusicIntentReceiver = null;
		
	public static void setContext(Context context)  {
		mContext = context;
	}
	
	/**
	 * Each call replaces the previous receiver, registered with the application context so that it
	 * outlives the activity. ACTION_HEADSET_PLUG is sticky, so the current state is delivered right
	 * after registering.
	 */
	public static void listenForHeadphonesConnected() {
		Context app = mContext.getApplicationContext();
		if (mMusicIntentReceiver != null)
			app.unregisterReceiver(mMusicIntentReceiver);
		mMusicIntentReceiver = new MusicIntentReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		app.registerReceiver(mMusicIntentReceiver, filter);
	}
	
	public static String getLocale() {

		// Language and country joined by an underscore, e.g. "en_US", while getDeviceLanguage
		// returns only "en".
		return Locale.getDefault().toString();
	}

	public static String getDeviceLanguage() {

		return Locale.getDefault().getLanguage();
	}

	public static String getBundleIdentifier() {

		if (mContext != null) {
			return mContext.getPackageName();
		} else {
			return "";
		}
	}

	public static String getBundleVersion() {

		// Stays empty when there is no context or the package lookup throws.
		String appVersion = "";

		if (mContext != null) {
			try {
				String packageName = mContext.getPackageName();
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
				appVersion = pi.versionName;
			} catch (Exception e) {
				Log.e("EnvironmentManagerBridge", "Error getBundleVersion() " + e.toString());
			}
		}

		return appVersion;
	}

	public static int getAPILevel() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * Measures the app's data partition. For example, 4096-byte blocks × 262144 available =
	 * 1073741824 bytes, which gives 1024 MB. Integer division drops any partial megabyte.
	 */
	public static int getDiskSpaceFreeMegabytes() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		long availableBytes = blockSize * availableBlocks;
		long availableMegabytes = availableBytes / 1024 / 1024;

		return (int) availableMegabytes;
	}

	public static String getPlatform() {
		return LaunchPadFrameworkActivity.getInstance().getPlatform();
	}

	public static boolean getIsAmazon() {
		return LaunchPadFrameworkActivity.getInstance().isAmazon();
	}

	public static boolean getIsGoogle() {
		return LaunchPadFrameworkActivity.getInstance().isGoogle();
	}
	
	/**
	 * Snapshot of whether music was active, taken at the last requestAudioFocus call; false until
	 * that first call, and not updated afterwards.
	 */
	private static boolean _isSystemMusicPlaying = false;
	public static void requestAudioFocus() {
		
		AudioManager audioManager= (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		_isSystemMusicPlaying = audioManager.isMusicActive();
	}

	public static boolean getIsMusicPlaying() {
		return _isSystemMusicPlaying;
	}
	
	public static boolean getAreHeadphonesConnected() {
		AudioManager am = (AudioManager)mContext.getSystemService(Activity.AUDIO_SERVICE);
		return am.isWiredHeadsetOn();
	}
	
	public static void showAlert(final String title, final String message, final String viewButtonText, final String cancelButtonText) {
		// Cast requires setContext to have been given an Activity.
		Activity a = (Activity)mContext;
		
		a.runOnUiThread(
		        new Runnable(){
		          @Override
		          public void run() {
		        	  
		        	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int which) {
		        		        // Positive maps to "1" and negative to "0"; any other button value
		        		        // sends nothing.
		        		        switch (which){
		        		        case DialogInterface.BUTTON_POSITIVE:
		        		            onAlertViewDismissed("1");
		        		            break;

		        		        case DialogInterface.BUTTON_NEGATIVE:
		        		        	onAlertViewDismissed("0");
		        		            break;
		        		        }
		        		    }
		        		};

		        		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        		// Both texts non-empty gives two buttons; only cancelButtonText empty
		        		// gives one positive button. If viewButtonText is empty, no dialog is
		        		// shown and Unity is never called back.
		        		if (!viewButtonText.isEmpty() && !cancelButtonText.isEmpty()) {
		        			builder.setTitle(title).setMessage(message).setPositiveButton(viewButtonText, dialogClickListener)
		        		    	.setNegativeButton(cancelButtonText, dialogClickListener).show();
		        		} else if (!viewButtonText.isEmpty() && cancelButtonText.isEmpty()) {
		        			builder.setTitle(title).setMessage(message).setPositiveButton(viewButtonText, dialogClickListener).show();
		        		}
		          }
		        }
		    );
	}

	protected static void onAlertViewDismissed(String index) {
        System.out.println("onalertviewdismissed: " + index);
        // Sends the button index to the OnAlertViewDismissed method of the Unity object.
        UnityPlayer.UnitySendMessage("EnvironmentManager", "OnAlertViewDismissed", index);
    }
	
	private static class MusicIntentReceiver extends BroadcastReceiver {
	    @Override public void onReceive( Context context, Intent intent ) {
	        if ( intent.getAction().equals( Intent.ACTION_HEADSET_PLUG ) ) {
	            // The state extra is 0 for unplugged and 1 for plugged; when it is missing, -1 is
	            // used, which matches neither case, so nothing is sent.
	            int state = intent.getIntExtra( "state", -1 );
		        switch ( state )
		        {
		        case 0:
		           UnityPlayer.UnitySendMessage("EnvironmentManager", "OnHeadphonesConnected", "false");
		           break;
		        case 1:
		           UnityPlayer.UnitySendMessage("EnvironmentManager", "OnHeadphonesConnected", "true");
		           break;
		        }
	        }
	    }
	}

}
