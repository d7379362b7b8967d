/*
 * Bridges calls from Unity scripts to the ABTesting library on Android and sends the
 * initialization result back to a Unity object. The static Initialize entry point gets the single
 * shared instance, which packs the arguments into a packet and moves to the UI thread. There it
 * gets the analytics manager, creates the ABTesting instance, installs a callback, picks the
 * endpoint and calls startAB. Success, failure, an analytics error or a caught startAB exception
 * each reach Unity as "0" or "1" through _ABTestingInitDone. The result getters and FlushLog read
 * from the ABTesting instance created in that step.
 */
package com.ct.abtestingunity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalytics;
import com.unity3d.player.UnityPlayer;

import dmo.ct.abtesting.api.ABTesting;
import dmo.ct.abtesting.api.ABTestingCallback;

public class ABTestingUnity
{
	/**
	 * Target object and method for UnitySendMessage in _ABTestingInitDone; both come from the init
	 * packet.
	 */
	private String _unityObjectName;
	private String _metName;
	private DMOAnalytics _dmoInstance;
	private ABTesting _abTestingInstance;
	/**
	 * Carries the Init arguments across the move to the UI thread; the posted Runnable reads this
	 * field at the time it runs.
	 */
	private ABTestingUnityInitPacket _initPacket;
	
	/**
	 * Single shared instance, created on first call to getInstance.
	 */
	private static ABTestingUnity _instance = null;
	/**
	 * Static debug flag shared by all calls; off by default and changed only by SetDebugLog.
	 */
	private static Boolean _ShowDebugLog = false;
	
	
	public static ABTestingUnity getInstance()
	{
		if (_instance == null)
		{
			_instance = new ABTestingUnity();
		}
		
		return _instance;
	}
	
	
    /**
     * Uses the current Unity activity both as the activity and, through getApplicationContext, as
     * the context, then hands everything to Init on the shared instance.
     */
    public static void Initialize(String uid, String username, String password, String unityObjectName, String metName, int useIntegration, String apkType)
    {
    	if (_ShowDebugLog)
    	{
	    	Log.d("ABTstingUnity Initialize :: ", "UserName = " + username);
	    	Log.d("ABTstingUnity Initialize :: ", "password = <hidden>");
	    	Log.d("ABTstingUnity Initialize :: ", "unityObjectName = " + unityObjectName);
	    	Log.d("ABTstingUnity Initialize :: ", "metName = " + metName);
    	}
		
    	getInstance().Init(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getApplicationContext(), uid, username, password, unityObjectName, metName, useIntegration, apkType);
	}
	
	public void Init(Activity a, Context c, String uid, String username, String password, String unityObjectName, String metName, int useIntegration, String apkType)
	{
		_initPacket = new ABTestingUnityInitPacket(a, c, uid, username, password, unityObjectName, metName, useIntegration, apkType);
		
		// Library setup runs on the UI thread, so Init returns before it finishes; the result
		// arrives later through _ABTestingInitDone.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run () {
				Initialize(_initPacket);
		    }
		});
	}
	
	/**
	 * Any nonzero value turns logging on, e.g. 2 gives true and 0 gives false. The ABTesting
	 * library receives the flag only during initialization, so call this before Init for it to
	 * reach the library's debug mode.
	 */
	public void SetDebugLog(int i)
	{
		_ShowDebugLog = i != 0;
		String ABTestingUnityTag = "ABTestingUnity";
		
		Log.d(ABTestingUnityTag, "Debug set to " + _ShowDebugLog.toString());
	}
	
	private void Initialize(ABTestingUnityInitPacket initPacket)
	{
		String ABTestingUnityTag = "ABTestingUnity";
		
		Log.d(ABTestingUnityTag, "Initialize ABTestingUnityInitPacket, Debug is " + _ShowDebugLog.toString()); 
		
		DMOAnalytics dmoAnalytics = null;
		
		// Set before any result can be reported to Unity
		_unityObjectName = initPacket.unityObjectName;
		_metName = initPacket.metName;
		
		try {
			//Call the DMO Analaytics sharedAnalyticsManager
			dmoAnalytics = DMOAnalytics.sharedAnalyticsManager();
		} catch (IllegalStateException e) {
			 // The DMOAnalytics framework has failed to initialize properly.
			Log.e(ABTestingUnityTag, e.toString()); 
			// Reports failure and returns before any ABTesting instance is created.
			_ABTestingInitDone("1");
			return;
		}
		
		if (_ShowDebugLog)
		{
			Log.d(ABTestingUnityTag, "calling ABTesting.getInstance username=" + initPacket.username + " password=<hidden> apkType=" + initPacket.apkType); 
		}
		
		_abTestingInstance = ABTesting.getInstance(initPacket.context, initPacket.username, initPacket.password, initPacket.apkType);
		
		_abTestingInstance.setDebugMode(_ShowDebugLog);
		
        // Success and failure arrive through this callback, installed before startAB is called so
        // its outcome can reach Unity.
        _abTestingInstance.setABTestingCallback(new ABTestingCallback() {
            @Override
            public void onSuccess(String msg) {
            	if (_ShowDebugLog)
            	{
            		Log.d(ABTestingUnityTag, "onSuccess result=" + msg);
            	}
            	_ABTestingInitDone("0");
            }

            @Override
            public void onFailure(String msg) {
               	_ABTestingInitDone("1");
            	//Failed to start ABTesting :: Check callback the message value for more info
               	Log.e(ABTestingUnityTag, "Fail starting: " + msg); 
            }
        });
        
		try
        {
			// Only exactly 1 selects "int"; for example 0 or 2 both select "prod". The endpoint is
			// switched before startAB is called.
			if (initPacket.useIntegration == 1)
			{
				if (_ShowDebugLog)
					Log.d(ABTestingUnityTag, "Initialize calling changeEndpoint ABTestingEndPointEnvironment.INT_ENDPOINT"); 
				
				ABTesting.changeEndpoint("int");
	        }
			else
			{
				if (_ShowDebugLog)
					Log.d(ABTestingUnityTag, "Initialize calling changeEndpoint ABTestingEndPointEnvironment.PRODUCTION_ENDPOINT"); 
				
				ABTesting.changeEndpoint("prod");
			}
			
			if (_ShowDebugLog)
			{
				Log.d(ABTestingUnityTag, "abtest currentEndpoint=" + ABTesting.currentEndpoint()); 
				Log.d(ABTestingUnityTag, "calling startAB");
			}
			
			//Initialiaze and Start ABTesting
			_abTestingInstance.startAB(initPacket.context, initPacket.uid, initPacket.username, initPacket.password, dmoAnalytics);
            
        } 
		catch (ExceptionInInitializerError e) 
		{  
			// Each of these caught exception types reports failure "1"; other exception types are
			// not caught here.
			Log.e(ABTestingUnityTag, "Error in startAB : ExceptionInInitializerError");
			_ABTestingInitDone("1");
		} 
		catch(NullPointerException e)
		{
			Log.e(ABTestingUnityTag, "Error in startAB : NullPointerException");
			_ABTestingInitDone("1");
		}
		catch (SecurityException e)
		{
			Log.e(ABTestingUnityTag, "Error in startAB : SecurityException " + e.toString());
			_ABTestingInitDone("1");
		}
	}

	/**
		Passes the initialization result ("0" success, "1" failure) on to
		the Unity object and method given at initialization.
	*/
	public void _ABTestingInitDone(String ret)
	{
		String ABTestingUnityTag = "ABTestingUnity";
		if (_ShowDebugLog)
		{
			Log.d(ABTestingUnityTag, "_ABTestingInitDone " + ret);
		}
		// ret becomes the string argument of the Unity method, so that method receives "0" or "1".
		UnityPlayer.UnitySendMessage(_unityObjectName, _metName, ret); 
	}


	/**
	 * Delegates to the ABTesting instance, so initialization must already have created it;
	 * defaultVal is handed to the library unchanged.
	 */
	public int GetIntResult(String content, String key, int defaultVal)
	{            
		String ABTestingUnityTag = "ABTestingUnity";

		if (_ShowDebugLog)
		{
			Log.d(ABTestingUnityTag, "ABTestingGetIntResult content=" + content + " key=" + key);
		}
		
		return _abTestingInstance.getIntegerResult(content, key, defaultVal);
	}
	
	public float GetFloatResult(String content, String key, float defaultVal)
	{
		String ABTestingUnityTag = "ABTestingUnity";

		if (_ShowDebugLog)
		{
			Log.d(ABTestingUnityTag, "ABTestingGetFloatResult content=" + content + " key=" + key);
		}

		return _abTestingInstance.getFloatResult(content, key, defaultVal);
	}
	
	public String GetStringResult(String content, String key, String defaultVal)
	{
		String ABTestingUnityTag = "ABTestingUnity";
		
		if (_ShowDebugLog)
		{
			Log.d(ABTestingUnityTag, "ABTestingGetStringResult content=" + content + " key=" + key + " defaultVal=" + defaultVal);
		}

		return _abTestingInstance.getStringResult(content, key, defaultVal);
	}

	public void FlushLog()
	{
		String ABTestingUnityTag = "ABTestingUnity";
		Log.d(ABTestingUnityTag, "FlushLog called.");

		_abTestingInstance.flushLog();
	}
	
	
	/**
	 * Holds the Init arguments; as an inner class, each packet is tied to the ABTestingUnity
	 * instance that created it.
	 */
	private class ABTestingUnityInitPacket
	{
		public ABTestingUnityInitPacket (Activity a, Context c, String uidValue, String usernameValue, String passwordValue, String unityObjectNameValue, String metNameValue, int useIntegrationValue, String apkTypeValue) {
			activity = a;
			context = c;
			uid = uidValue;
			username = usernameValue;
			password = passwordValue;
			unityObjectName = unityObjectNameValue;
			metName = metNameValue;
			useIntegration = useIntegrationValue;
			apkType = apkTypeValue;
		}
		
		public Activity activity;
		public Context context;
		public String uid;
		public String username;
		public String password;
		public String unityObjectName;
		public String metName;
		public int useIntegration;
		public String apkType;
	}
}
