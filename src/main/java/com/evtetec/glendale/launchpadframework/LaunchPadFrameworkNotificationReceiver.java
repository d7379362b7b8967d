package com.evtetec.glendale.launchpadframework;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class LaunchPadFrameworkNotificationReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Any failure, such as an intent without extras, lands in the catch and shows the fallback
		// toast instead of a notification.
		try 
		{
			Bundle extras = intent.getExtras();
			// The notification title comes from "message" and its text from "action".
			String title = extras.getString("message");
			String text = extras.getString("action");
			// Gives 0 if the sender put no icon.
			int icon = extras.getInt("icon");
	
			// make intent that returns to the app after clicking
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
			  
			// With no launch intent, neither a notification nor a toast is shown.
			if( notificationIntent != null ) 
			{
				 // The PendingIntent uses request code 0 and no flags.
				 NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						
														 .setSmallIcon( icon ) // ICON SHOWN AT TOP OF NOTIFICATION ITSELF
														 .setContentTitle( title) // TITLE SHOWN IN NOTIFICATION
														 .setContentText( text) // TEXT SHOWN BELOW TITLE
														 .setAutoCancel( true ) // THIS MAKES IT GO AWAY WHEN TOUCHED / OPENED
														 .setContentIntent( PendingIntent.getActivity( context, 0, notificationIntent, 0 ) ); // THIS MAKES CLICK OPEN APP
		
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
				// The fixed id 0 means each alarm replaces the previous notification rather than
				// stacking.
				mNotificationManager.notify( 0, mBuilder.build() );
				
				Toast.makeText( context, title, Toast.LENGTH_SHORT).show();
			}	
		} 
		catch (Exception e) 
		{
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
