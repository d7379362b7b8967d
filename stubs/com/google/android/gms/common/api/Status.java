// Stand-in for Play services' call status; each stand-in result extends it and is its own status.
package com.google.android.gms.common.api;

public class Status
{
	private final int m_code;

	public Status(int code)
	{
		m_code = code;
	}

	public int getStatusCode()
	{
		return m_code;
	}

	public Status getStatus()
	{
		return this;
	}
}
