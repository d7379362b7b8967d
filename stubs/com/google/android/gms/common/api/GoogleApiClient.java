// Stand-in for Play services' API client and its sign-in: connect() answers on the main thread,
// connected when the device has a Google account, else SIGN_IN_REQUIRED with the sign-in screen
// (action SIGN_IN) to start for result; whoever plays the player there adds an account.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public static final String SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context m_context;
		private final ConnectionCallbacks m_callbacks;
		private final OnConnectionFailedListener m_failed;

		public Builder(Context context)
		{
			this(context, null, null);
		}

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed)
		{
			m_context = context;
			m_callbacks = callbacks;
			m_failed = failed;
		}

		public Builder addApi(String api)
		{
			return this;
		}

		public Builder addScope(String scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder m_builder;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private boolean m_connected;

	private GoogleApiClient(Builder builder)
	{
		m_builder = builder;
	}

	public void connect()
	{
		m_handler.post(() ->
		{
			if (AccountManager.get(m_builder.m_context).getAccountsByType("com.google").length > 0)
			{
				m_connected = true;
				m_builder.m_callbacks.onConnected(null);
			}
			else
			{
				m_builder.m_failed.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(SIGN_IN)));
			}
		});
	}

	public void disconnect()
	{
		m_handler.removeCallbacksAndMessages(null);
		m_connected = false;
	}

	public boolean isConnected()
	{
		return m_connected;
	}
}
