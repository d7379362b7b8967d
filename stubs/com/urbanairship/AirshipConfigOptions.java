// Stand-in for the push library's configuration: the defaults carry nothing this stand-in needs.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions
{
	public static AirshipConfigOptions loadDefaultOptions(Context c)
	{
		return new AirshipConfigOptions();
	}
}
