/*
 * Connects a Unity game to Google Play Games on Android, running sign-in, achievements and
 * leaderboards and reporting each outcome back to Unity as a named string message. The host
 * forwards the activity lifecycle (constructor, then onCreate, onStart, onResume, onStop,
 * onActivityResult, onDestroy) so a GameHelper can manage the connection. Game-side calls check
 * isSignedIn, start an Activity or an asynchronous Games request, and handle the result in a
 * callback. The callback maps the status code through processAchievementResult or
 * processCommonResults and sends JSON or an id to Unity through CallUnityMethod. The most recently
 * constructed bridge is shared through a static field.
 */
package com.evtetec.glendale.googleplaygameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives sign-in events from GameHelper as its listener and turns each one into a Unity message
 * with an empty payload.
 */
public class GooglePlayGameServicesBridge implements GameHelper.GameHelperListener
{
	static final String TAG = "GooglePlayGameServicesBridge";
	/**
	 * Request codes for the achievements and leaderboard screens. onActivityResult passes every
	 * request code to the helper without checking it against these.
	 */
	static final int REQUEST_ACHIEVEMENTS = 1;
	static final int REQUEST_LEADERBOARD = 2;

	/**
	 * Compared against Achievement.getType() to decide whether the step fields in the metadata
	 * JSON carry real values or placeholders.
	 */
	static final int TYPE_INCREMENTAL = 1;

	/**
	 * Time-span indices for ScoreSubmissionData.getScoreResult. submitScore uses only
	 * TIME_SPAN_ALL_TIME.
	 */
	static final int TIME_SPAN_DAILY = 0;
	static final int TIME_SPAN_WEEKLY = 1;
	static final int TIME_SPAN_ALL_TIME = 2;
	
	/**
	 * Set by the constructor, so it points at the last bridge built. It stays null until one is
	 * constructed.
	 */
	public static GooglePlayGameServicesBridge s_instance = null;
	
	
	/**
	 * True only while onCreate or onResume last found Play services usable. It gates every
	 * lifecycle call that is forwarded to m_helper.
	 */
	private boolean m_googlePlayServicesAvailable = false;
	private GoogleApiClient m_client = null;
	
	private GameHelper m_helper = null;
	
	/**
	 * Default that the constructor argument always replaces. It is copied into the helper in
	 * onCreate.
	 */
	private int m_maxCancelsForSignInPrompt = 2;
	private Context m_context = null;
	private Activity m_activity = null; 
	
	private boolean m_autoSignInOnStart = false;
	
	private boolean m_debugLog = false;
			
	/**
	 * Milliseconds. Like the other settings, it reaches the helper only in onCreate, so later
	 * changes to the field have no effect.
	 */
	private long m_reachabilityTimeout = 15000;

	/**
	 * Returns null until a bridge has been constructed. The Unity side reaches the bridge through
	 * this method.
	 */
	public static GooglePlayGameServicesBridge instance() {
		return s_instance;
	}
	
	/**
	 * Only stores settings. No Play services work happens until onCreate, so the constructor must
	 * run before the lifecycle calls.
	 */
	public GooglePlayGameServicesBridge( int maxCancelsForSignInPrompt, boolean autoSignInOnStart, long reachabilityTimeout, Activity activity, Context context)
	{		
		s_instance = this;

		m_maxCancelsForSignInPrompt = maxCancelsForSignInPrompt;
		m_activity = activity;
		m_context = context;
		m_autoSignInOnStart = autoSignInOnStart;
		m_reachabilityTimeout = reachabilityTimeout;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{	 						
		// Builds a client with the Games API and scope. All Games requests below use
		// m_helper.getApiClient() rather than this field.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_context);
		
		builder
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES);
		
		m_client = builder.build();
		
		m_googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_context) == ConnectionResult.SUCCESS;
		// When services are unavailable, m_helper stays null. The lifecycle forwards check the
		// flag, but the sign-in and game methods below call m_helper directly and need it to
		// exist.
		if ( m_googlePlayServicesAvailable)
		{
			m_helper = new GameHelper( m_activity , GameHelper.CLIENT_GAMES );
			// setup registers this bridge as the listener. The settings that follow go into the
			// helper before onStart, which is when a start-time connection would be attempted.
			m_helper.setup( this );
			// Turns on the helper's own logging regardless of m_debugLog, which only controls this
			// class's logDebug output.
			m_helper.enableDebugLog(true);
			m_helper.setMaxCancelsForSignInPrompt(m_maxCancelsForSignInPrompt);
			m_helper.setReachabilityTimeOut(m_reachabilityTimeout);			
			m_helper.setConnectOnStart(m_autoSignInOnStart);
			
		}
	}
	
	public void onStart( Activity activity ) 
	{
		if ( m_googlePlayServicesAvailable)
		{
			m_helper.onStart( activity );
		}
	}
	
	public void onResume()
	{
		// Refreshes the flag that gates forwarding in onStop, onActivityResult and onDestroy. It stays
		// false while onCreate has not created the helper.
		m_googlePlayServicesAvailable = m_helper != null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_context) == ConnectionResult.SUCCESS;	}
	
	public void onStop()
	{
		if ( m_googlePlayServicesAvailable)
		{
			m_helper.onStop();
		}		
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if ( m_googlePlayServicesAvailable)
		{
			m_helper.onActivityResult(requestCode, resultCode, data);
		}		
	}
	
	public void onDestroy()
	{
		if ( m_googlePlayServicesAvailable)
		{
			m_helper.onDestroy();
		}
	}
	
	
	/**
	 * UnitySendMessage takes a target game object path, a method name and a single string, so
	 * events with no data pass "" and structured results are sent as JSON text.
	 */
	public void CallUnityMethod( String method, String value )
	{	
		String subsystemPath = "DisneyMobile.CoreUnitySystems.GooglePlayGameServicesAndroidManager";
		
		UnityPlayer.UnitySendMessage( subsystemPath, method, value );	
	}
	
					
	@Override
	public void onSignInFailed()
	{			
		CallUnityMethod( "OnSignInFailed", "" );
	}
	
	@Override
	public void onSignInSucceeded()
	{			
		CallUnityMethod( "OnSignInSucceeded", "" );
	}
	
	@Override
	public void onSignInCancelled()
	{
		CallUnityMethod( "OnSignInCancelled", "" );
	}
	
	@Override
	public void onAutoSignInIgnored()
	{
		CallUnityMethod( "OnAutoSignInIgnored", "" );
	}
	
	@Override
	public void onLicenseFailed()
	{
		CallUnityMethod( "OnLicenseFailed", "" );
	}
	
	@Override
	public void onUnknownError()
	{
		CallUnityMethod( "OnUnknownError", "" );
	}
	
	
	/**
	 * Returns a log description of the status and, for the four achievement-specific codes, also
	 * sends the matching Unity event with the achievement id. Other codes go to
	 * processCommonResults. STATUS_OK matches no case here or there, so it returns "" and sends
	 * nothing, and callers send their own success message.
	 */
	protected String processAchievementResult( String achievementId, int statusCode )
	{
		String returnVal = "";
		
		logDebug( "processAchievementResult statusCode: " + statusCode);
				
		switch ( statusCode ) {
		
		case GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL:
			returnVal = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
			logDebug(  returnVal );																			
			CallUnityMethod( "OnAchievementNotIncremental", achievementId );			
			break;
			
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN:
			returnVal = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_UNKNOWN";
			logDebug(  returnVal );																			
			CallUnityMethod( "OnAchievementUnknown", achievementId );							
			break;
															
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED:
			returnVal = "processAchievementResult for: " + achievementId + " is GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED";
			logDebug(  returnVal );																			
			CallUnityMethod( "OnAchievementUnlocked", achievementId );							
			break;
			
		case GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCK_FAILURE:
			returnVal = "processAchievementResult for: " + achievementId + " is STATUS_ACHIEVEMENT_UNLOCK_FAILURE";
			logDebug(  returnVal );																			
			CallUnityMethod( "OnAchievementUnlockFailed", achievementId );							
			break;
		
		default:
			returnVal = processCommonResults( statusCode );
		};
				
		return returnVal;
	}
	
	/**
	 * Sends a Unity event for six shared error codes and returns a description of each one. Any
	 * other code, including STATUS_OK, returns "" with no message, so submitScore's failure JSON
	 * can carry an empty error.
	 */
	protected String processCommonResults( int statusCode )
	{
		String returnVal = "";
		
		logDebug( "processCommonResults statusCode: " + statusCode);
				
		switch ( statusCode ) {
												
		case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
			returnVal = "processCommonResults is STATUS_CLIENT_RECONNECT_REQUIRED";
			logDebug( returnVal );																			
			CallUnityMethod( "OnReconnectRequired", "" );
			break;
													
		case GamesStatusCodes.STATUS_INTERNAL_ERROR:
			returnVal = "processCommonResults is STATUS_INTERNAL_ERROR";
			logDebug( returnVal );																			
			CallUnityMethod( "OnInternalError", "" );								
			break;
			
		case GamesStatusCodes.STATUS_LICENSE_CHECK_FAILED:
			returnVal = "processCommonResults is STATUS_LICENSE_CHECK_FAILED";
			logDebug( returnVal );			
			CallUnityMethod( "OnLicenseCheckFailed", "" );									
			break;
			
		case GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA:
			returnVal = "processCommonResults is STATUS_NETWORK_ERROR_NO_DATA";
			logDebug( returnVal );																		
			CallUnityMethod( "OnNetworkErrorNoData", "" );	
			break;
			
		case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
			returnVal = "processCommonResults is STATUS_NETWORK_ERROR_OPERATION_DEFERRED";
			logDebug( returnVal );																			
			CallUnityMethod( "OnNetworkErrorOperationDeferred", "" );							
			break;
			
		case GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA:
			returnVal = "processCommonResults is STATUS_NETWORK_ERROR_STALE_DATA";
			logDebug( returnVal );																			
			CallUnityMethod( "OnNetworkErrorStaleData", "" );
			break;			
		};
		
		return returnVal;
	}
	
	
	/**
	 * Only logDebug reads this flag. Warnings and errors are always logged.
	 */
	public void enableDebugLog( boolean enable )
	{
		m_debugLog = enable;
		if ( m_debugLog)
		{		
			logDebug( "Debug log enabled." );
		}
	}
	
	void logDebug(String what) 
	{
		if ( m_debugLog )
			Log.d(GooglePlayGameServicesBridge.TAG, "GooglePlayGameServicesBridge: " + what);
	}
	
	void logWarn(String what) 
	{
		Log.w(GooglePlayGameServicesBridge.TAG, "!!! GooglePlayGameServicesBridge WARNING: " + what);
	}
	
	void logError(String what) 
	{
		Log.e(GooglePlayGameServicesBridge.TAG, "*** GooglePlayGameServicesBridge ERROR: " + what);
	}
	
	
	/**
	 * The calls below go straight to m_helper, so they require that onCreate found Play services
	 * available and created the helper.
	 */
	public void beginUserInitiatedSignIn()
	{
		m_helper.beginUserInitiatedSignIn();
	}
	
	public void attemptAutoSignIn()
	{
		m_helper.attemptAutoSignIn();
	}
	
	public boolean isSignedIn() 
	{
		return m_helper.isSignedIn();
	}
	
	public void signOut() 
	{
		m_helper.signOut();
	}
			

	/**
	 * Starts the Games achievements screen with REQUEST_ACHIEVEMENTS. When signed out the call
	 * does nothing and nothing is reported to Unity.
	 */
	public void showAchievements() 
	{
		if (isSignedIn() == true) 
		{
			m_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_helper.getApiClient()), REQUEST_ACHIEVEMENTS);
		} 
	}
	
	public void revealAchievement(final String achievementId) 
	{
		if (isSignedIn() == true) 
		{
			// The callback runs later, so achievementId is captured as final. A STATUS_OK result
			// produces OnAchievementRevealed. Failures produce whatever event
			// processAchievementResult maps them to.
			PendingResult<UpdateAchievementResult> pendingResult = Games.Achievements.revealImmediate( m_helper.getApiClient(), achievementId );
			
			pendingResult.setResultCallback
			(
				new ResultCallback<UpdateAchievementResult>()
				{
					@Override
					public void onResult(UpdateAchievementResult result) 
					{						
						processAchievementResult( achievementId, result.getStatus().getStatusCode() );

						if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
						{
							CallUnityMethod( "OnAchievementRevealed", achievementId );
						}
					}
				}
			);												
		}
	}
	
	public void unlockAchievement( final String achievementId )
	{
		if ( isSignedIn() == true ) 
		{
			// Unity receives OnAchievementUnlocked both when the status is
			// STATUS_ACHIEVEMENT_UNLOCKED (sent by processAchievementResult) and when it is
			// STATUS_OK (sent below). Either way only one message is sent per result.
			PendingResult<UpdateAchievementResult> pendingResult = Games.Achievements.unlockImmediate( m_helper.getApiClient(), achievementId );			
			
			pendingResult.setResultCallback
			(
				new ResultCallback<UpdateAchievementResult>()
				{
					@Override
					public void onResult(UpdateAchievementResult result) 
					{						
						processAchievementResult( achievementId, result.getStatus().getStatusCode() );						

						if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
						{
							CallUnityMethod( "OnAchievementUnlocked", achievementId );
						}
					}
				}
			);												
		}
	}
	
	public void incrementAchievement( final String achievementId, final int numSteps ) 
	{				
		if ( isSignedIn() == true) 
		{
			// numSteps is passed through unchanged. Only STATUS_OK yields
			// OnAchievementIncremented.
			PendingResult<UpdateAchievementResult> pendingResult = Games.Achievements.incrementImmediate(m_helper.getApiClient(), achievementId, numSteps);
			
			pendingResult.setResultCallback
			(
				new ResultCallback<UpdateAchievementResult>()
				{
					@Override
					public void onResult(UpdateAchievementResult result) 
					{						
						processAchievementResult( achievementId, result.getStatus().getStatusCode() );
						
						if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK )
						{
							CallUnityMethod( "OnAchievementIncremented", achievementId );
						}
					}
				}
			);												
		}
	}

	public void setStepsForAchievement(final String achievementId, final int totalSteps) 
	{
		if (isSignedIn() == true) 
		{
			// totalSteps is the absolute step count requested, not an increment.
			PendingResult<UpdateAchievementResult> pendingResult = Games.Achievements.setStepsImmediate(m_helper.getApiClient(), achievementId, totalSteps);
			
			pendingResult.setResultCallback
			( 
				new ResultCallback<UpdateAchievementResult>() 
				{
					@Override
					public void onResult(UpdateAchievementResult result)
					{
						int statusCode = result.getStatus().getStatusCode();						
						processAchievementResult( achievementId, statusCode );
						
						if ( statusCode == GamesStatusCodes.STATUS_OK) 
						{
						}
						
						// OnAchievementStepsSet is sent for every status code, failures included.
						// Its currentValue is the requested totalSteps, not a value read back from
						// the server. Example: setStepsForAchievement("a1", 5) sends
						// {"achievementId":"a1","currentValue":5}.
						try
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put( "achievementId", achievementId );
							jsonObject.put( "currentValue", totalSteps );
							String json = jsonObject.toString();

							CallUnityMethod( "OnAchievementStepsSet", json );
						} 
						catch ( JSONException e ) 
						{
							logDebug( "Problem generating json for meta data jsonObject threw an exception." );
						}						
					}
				}
			);
		}
	}
	
	public void fetchAllAchievementMetaData( boolean forceReload )
	{
		if ( isSignedIn() == true )
		{
			// forceReload is passed to Games.Achievements.load. If the load status is anything
			// other than STATUS_OK, the callback sends nothing to Unity, not even an error event.
			PendingResult<LoadAchievementsResult> pendingResult = Games.Achievements.load(m_helper.getApiClient(), forceReload);
			
			pendingResult.setResultCallback
			( 
				new ResultCallback<LoadAchievementsResult>() 
				{
					@Override
					public void onResult( LoadAchievementsResult result) 
					{
						if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
						{						
							AchievementBuffer buffer = result.getAchievements();
																					
							JSONObject jsonObject = new JSONObject();
							JSONArray jsonArray = new JSONArray();
							String json = "";
							
							try
							{	
								// The array is attached before it is filled. JSONObject keeps the
								// reference, so entries added in the loop still appear when
								// toString runs.
								jsonObject.put( "achievements", jsonArray );
								
								for ( int i = 0; i < buffer.getCount(); i++ ) 
								{								
									
									Achievement achievement = buffer.get(i);
									
									JSONObject jsonObjectAchievement = new JSONObject();
									
									jsonObjectAchievement.put( "achievementId", achievement.getAchievementId() );
									jsonObjectAchievement.put( "description", achievement.getDescription() );
									// Numeric fields are written as strings so that all values in
									// an entry share one type on the Unity side.
									jsonObjectAchievement.put( "lastUpdatedTimestamp", String.valueOf( achievement.getLastUpdatedTimestamp() ) );
									jsonObjectAchievement.put( "name", achievement.getName() );
									jsonObjectAchievement.put( "revealedImageUri", achievement.getRevealedImageUri().toString() );
									jsonObjectAchievement.put( "state", String.valueOf( achievement.getState() ) );
									jsonObjectAchievement.put( "type", String.valueOf( achievement.getType() ) );
									jsonObjectAchievement.put( "unlockedImageUri", achievement.getUnlockedImageUri().toString() );
									
									// Non-incremental entries get "-1" step counts and empty
									// formatted text, so every entry has the same keys. Example: a
									// standard achievement gives currentSteps "-1" and totalSteps
									// "-1".
									if ( achievement.getType() == TYPE_INCREMENTAL )
									{										
										jsonObjectAchievement.put( "currentSteps", String.valueOf( achievement.getCurrentSteps() ) );
										jsonObjectAchievement.put( "formattedCurrentSteps", achievement.getFormattedCurrentSteps() );
										jsonObjectAchievement.put( "formattedTotalSteps", achievement.getFormattedTotalSteps() );
										jsonObjectAchievement.put( "totalSteps", String.valueOf( achievement.getTotalSteps() ) );
									}
									else
									{
										jsonObjectAchievement.put( "formattedCurrentSteps", "" );
										jsonObjectAchievement.put( "formattedTotalSteps", "" );																													
										jsonObjectAchievement.put( "currentSteps", "-1" );										
										jsonObjectAchievement.put( "totalSteps", "-1" );
									}
									
									jsonArray.put( jsonObjectAchievement );
								}
								
								// If a JSONException occurs, json keeps its initial "" and
								// OnAchievementMetaDataReceived is still sent with an empty
								// payload.
								json = jsonObject.toString();								
							} 
							catch ( JSONException e ) 
							{
								logDebug( "Problem generating json for meta data jsonObject threw an exception." );
							}
							// Releases the AchievementBuffer after reading it. This happens
							// whether or not the JSON was built, because the catch block does not
							// return.
							buffer.release();
															
							logDebug( "Sending following json to C#: " + json );
							CallUnityMethod( "OnAchievementMetaDataReceived", json );									
						}
					}
				}
			);
		}
	}
		
	
	
	public void showLeaderboard(String leaderboardId )
	{
		if ( isSignedIn() == true )
		{
			
			// Both leaderboard screens use the same request code, REQUEST_LEADERBOARD.
			m_activity.startActivityForResult( Games.Leaderboards.getLeaderboardIntent(m_helper.getApiClient(), leaderboardId), REQUEST_LEADERBOARD );
		}
	}
	
	public void showAllLeaderboards() 
	{
		if ( isSignedIn() == true )
		{
			m_activity.startActivityForResult( Games.Leaderboards.getAllLeaderboardsIntent(m_helper.getApiClient()), REQUEST_LEADERBOARD );
		}
	}
	/**
	 * Logs the score before the sign-in check, so a submission while signed out still appears in
	 * the debug log but sends nothing to Unity.
	 */
	public void submitScore(final String leaderboardId, long score ) 
	{
		logDebug("Java Score: " + score);
		if ( isSignedIn() == true) 
		{
			
			PendingResult<SubmitScoreResult> pendingResult = Games.Leaderboards.submitScoreImmediate(m_helper.getApiClient(), leaderboardId, score);			
						
			pendingResult.setResultCallback
			( 
				new ResultCallback<SubmitScoreResult>() 
				{						
					@Override
					public void onResult(SubmitScoreResult result)
					{
						// Called for every status. It sends the shared error events and returns
						// the text that fills the failure JSON's error field.
						String resultText = processCommonResults( result.getStatus().getStatusCode() );
						JSONObject jsonObject = new JSONObject();
						JSONObject jsonObjectResult = new JSONObject();
						
						try
						{
							if ( result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) 
							{
								// As with the metadata array, the inner object is attached first
								// and filled afterwards. Both branches produce {"result":{...}}.
								jsonObject.put( "result", jsonObjectResult);
							
								// Reads the all-time result (index 2). rawScore is sent as a
								// string, so the full long value survives JSON parsing on the
								// Unity side. Example: a score of 1200 that beats the old best
								// gives
								// {"result":{"leaderboardId":"L","newBest":true,"rawScore":"1200","formattedScore":"1,200"}}.
								ScoreSubmissionData.Result scoreResult = result.getScoreData().getScoreResult(TIME_SPAN_ALL_TIME);
								jsonObjectResult.put( "leaderboardId", leaderboardId );
								jsonObjectResult.put( "newBest", scoreResult.newBest );
								jsonObjectResult.put( "rawScore", Long.toString(scoreResult.rawScore) );
								jsonObjectResult.put( "formattedScore", scoreResult.formattedScore );								
							
								String json = jsonObject.toString();
								CallUnityMethod( "OnSubmitScoreSucceeded", json );
							}
							else
							{
								// The failure payload carries the leaderboard id and
								// processCommonResults' text. For codes outside that method's
								// list, error is "".
								jsonObject.put( "result", jsonObjectResult);

								jsonObjectResult.put( "leaderboardId", leaderboardId );
								jsonObjectResult.put( "error", resultText );
								
								String json = jsonObject.toString();
								CallUnityMethod( "OnSubmitScoreFailed", json );
							}
						} 
						catch ( JSONException e ) 
						{
							logDebug( "Problem generating json for meta data jsonObject threw an exception." );
						}						
					}
				}
			);			
		}
	}
}
