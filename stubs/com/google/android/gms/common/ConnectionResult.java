// Stand-in for Play services' connection result: an error code and, for SIGN_IN_REQUIRED, the
// sign-in screen (an intent) that the caller starts for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_code;
	private final Intent m_resolution;

	public ConnectionResult(int code, Intent resolution)
	{
		m_code = code;
		m_resolution = resolution;
	}

	public int getErrorCode()
	{
		return m_code;
	}

	public boolean hasResolution()
	{
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(m_resolution, requestCode);
	}
}
