// Stand-in for Play services' pending result: hands the answer to its callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R m_result;

	public PendingResult(R result)
	{
		m_result = result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_result));
	}
}
