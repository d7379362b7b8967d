// Stand-in for the A/B testing service. startAB reads, off the main thread, the experiment document of
// the current endpoint from the URL (file: or http://localhost) in system property "abtesting.int" or
// "abtesting.prod": {"experiment": [{"key": value, ...}, ...variants]}. The uid's hash picks the variant.
package dmo.ct.abtesting.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalytics;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class ABTesting
{
	private static final String TAG = "ABTesting";
	private static String endpoint = "prod";
	private static ABTesting instance;
	private boolean debug;
	private ABTestingCallback callback;
	private JSONObject variants = new JSONObject();
	private final List<String> read = new ArrayList<String>();

	public static ABTesting getInstance(Context c, String username, String password, String apkType)
	{
		if (instance == null)
		{
			instance = new ABTesting();
		}
		return instance;
	}

	public static void changeEndpoint(String name)
	{
		endpoint = name;
	}

	public static String currentEndpoint()
	{
		return endpoint;
	}

	public void setDebugMode(boolean on)
	{
		debug = on;
	}

	public void setABTestingCallback(ABTestingCallback cb)
	{
		callback = cb;
	}

	public void startAB(Context c, final String uid, String username, String password, DMOAnalytics analytics)
	{
		final String address = System.getProperty("abtesting." + endpoint);
		final ABTestingCallback cb = callback;
		final Handler main = new Handler(Looper.getMainLooper());
		if (debug)
		{
			Log.d(TAG, "startAB " + endpoint + " " + address);
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					if (address == null)
					{
						throw new IOException("no document set for endpoint " + endpoint);
					}
					JSONObject doc;
					try (Scanner in = new Scanner(new URL(address).openStream(), "UTF-8"))
					{
						doc = new JSONObject(in.useDelimiter("\\A").next());
					}
					final JSONObject chosen = new JSONObject();
					for (Iterator<String> i = doc.keys(); i.hasNext();)
					{
						String content = i.next();
						int n = doc.getJSONArray(content).length();
						chosen.put(content, doc.getJSONArray(content).getJSONObject(Math.floorMod(uid.hashCode(), n)));
					}
					main.post(() -> { variants = chosen; cb.onSuccess(address); });
				}
				catch (Exception e)
				{
					main.post(() -> cb.onFailure(e.toString()));
				}
			}
		}.start();
	}

	private JSONObject variant(String content)
	{
		JSONObject v = variants.optJSONObject(content);
		return v == null ? new JSONObject() : v;
	}

	private <T> T note(String content, String key, T value)
	{
		read.add(content + "." + key + "=" + value);
		return value;
	}

	public int getIntegerResult(String content, String key, int defaultVal)
	{
		return note(content, key, variant(content).optInt(key, defaultVal));
	}

	public float getFloatResult(String content, String key, float defaultVal)
	{
		return note(content, key, (float) variant(content).optDouble(key, defaultVal));
	}

	public String getStringResult(String content, String key, String defaultVal)
	{
		return note(content, key, variant(content).optString(key, defaultVal));
	}

	public void flushLog()
	{
		for (String line : read)
		{
			Log.i(TAG, line);
		}
		read.clear();
	}
}
