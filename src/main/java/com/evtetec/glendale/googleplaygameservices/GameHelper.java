/*
 * Drives Play Games sign-in. connect checks the network, arms a timeout on the main looper and
 * starts the client. onConnected or onConnectionFailed then disarms the timeout and reports to the
 * listener. setup must run before any other call except the constructor and setters, because it
 * stores the listener and builds the client that the later calls use. The activity's lifecycle
 * feeds onStart, onStop and onActivityResult. Cancels of the resolution screen are counted, and
 * attemptAutoSignIn compares that count with m_maxCancels.
 */
package com.evtetec.glendale.googleplaygameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Signs the player in to Play Games through a GoogleApiClient and reports each outcome to its
 * listener. A failed connection that has a resolution starts that sign-in screen for result under
 * RC_RESOLVE; the screen's answer comes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
		void onSignInCancelled();
		void onAutoSignInIgnored();
		void onLicenseFailed();
		void onUnknownError();
	}

	public static final int CLIENT_GAMES = 1;
	public static final int RC_RESOLVE = 9001;

	private Activity m_activity;
	private final int m_clients;
	private GoogleApiClient m_client;
	private GameHelperListener m_listener;
	private boolean m_connectOnStart;
	private boolean m_debugLog;
	/**
	 * The comparison in attemptAutoSignIn is >=, so with the default 3 the fourth auto attempt,
	 * after three cancels, is ignored, and 0 ignores every auto attempt.
	 */
	private int m_maxCancels = 3;
	private int m_cancels;
	/**
	 * Milliseconds a connect may wait for onConnected or onConnectionFailed before m_timeout
	 * disconnects and reports failure.
	 */
	private long m_reachabilityTimeout = 15000;
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread; removeCallbacks only drops
	 * it when called on this same handler.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	// Runs when the service has not answered a connect within the reachability timeout.
	private final Runnable m_timeout = () ->
	{
		debugLog("No answer from the service, sign-in failed");
		m_client.disconnect();
		m_listener.onSignInFailed();
	};

	public GameHelper(Activity activity, int clients)
	{
		m_activity = activity;
		m_clients = clients;
	}

	public void setup(GameHelperListener listener)
	{
		m_listener = listener;
		// This object serves as both callbacks, so the client's outcomes arrive in onConnected and
		// onConnectionFailed here.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_activity, this, this);
		// Bit test on the clients mask; without bit 1 (CLIENT_GAMES) the client is built with no
		// API added.
		if ((m_clients & CLIENT_GAMES) != 0)
		{
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		m_client = builder.build();
	}

	public GoogleApiClient getApiClient() { return m_client; }
	public void enableDebugLog(boolean enable) { m_debugLog = enable; }
	public void setMaxCancelsForSignInPrompt(int max) { m_maxCancels = max; }
	public void setReachabilityTimeOut(long ms) { m_reachabilityTimeout = ms; }
	public void setConnectOnStart(boolean connect) { m_connectOnStart = connect; }
	public boolean isSignedIn() { return m_client.isConnected(); }

	public void onStart(Activity activity)
	{
		// Replaced so that later network checks and resolution screens use the activity that is
		// currently started.
		m_activity = activity;
		if (m_connectOnStart)
		{
			connect();
		}
	}

	public void onStop()
	{
		// The pending timeout is dropped first; otherwise it could fire after the stop and report
		// a failed sign-in.
		m_handler.removeCallbacks(m_timeout);
		m_client.disconnect();
	}

	public void onDestroy()
	{
		onStop();
		// After this, connect needs onStart to supply an activity again, since it reads the
		// connectivity service through m_activity.
		m_activity = null;
	}

	public void beginUserInitiatedSignIn()
	{
		connect();
	}

	public void attemptAutoSignIn()
	{
		// Only the automatic path checks the cancel count; beginUserInitiatedSignIn always
		// connects.
		if (m_cancels >= m_maxCancels)
		{
			debugLog("Sign-in cancelled " + m_cancels + " times, auto sign-in ignored");
			m_listener.onAutoSignInIgnored();
		}
		else
		{
			connect();
		}
	}

	public void signOut()
	{
		debugLog("Signing out");
		Games.signOut(m_client);
	}

	private void connect()
	{
		NetworkInfo network = ((ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Without a connected active network the failure is reported at once and no timeout is
		// armed.
		if (network == null || !network.isConnected())
		{
			debugLog("No network, sign-in failed");
			m_listener.onSignInFailed();
			return;
		}
		debugLog("Connecting");
		// The earlier timeout is removed so that repeated connects keep a single one, timed from
		// the latest call.
		m_handler.removeCallbacks(m_timeout);
		m_handler.postDelayed(m_timeout, m_reachabilityTimeout);
		m_client.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		m_handler.removeCallbacks(m_timeout);
		debugLog("Connected");
		m_listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		m_handler.removeCallbacks(m_timeout);
		debugLog("Connection failed: " + result.getErrorCode());
		// With a resolution, no listener call is made yet: the outcome arrives later through
		// onActivityResult, where RESULT_OK connects again.
		if (result.hasResolution())
		{
			result.startResolutionForResult(m_activity, RC_RESOLVE);
		}
		else
		{
			m_listener.onSignInFailed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes are ignored, so the activity can forward every result
		// here.
		if (requestCode != RC_RESOLVE)
		{
			return;
		}
		debugLog("Sign-in screen answered " + resultCode);
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			connect();
			break;
		case Activity.RESULT_CANCELED:
			// This count is what attemptAutoSignIn weighs against m_maxCancels.
			m_cancels++;
			m_listener.onSignInCancelled();
			break;
		case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
			m_listener.onLicenseFailed();
			break;
		case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
		case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
			m_listener.onSignInFailed();
			break;
		// Any other code, such as 12345, reports an unknown error.
		default:
			m_listener.onUnknownError();
		}
	}

	void debugLog(String what)
	{
		// Messages reach the log under the tag GameHelper only after enableDebugLog(true).
		if (m_debugLog)
		{
			Log.d("GameHelper", what);
		}
	}
}
