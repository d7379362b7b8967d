/*
 * Keeps the activity passed to Init in one static field.
 */
package com.evtetec.emailmanager;

import android.app.Activity;

public class EmailManager {
    private static Activity mActivity = null;

    public static void Init(Activity activity) {
        mActivity = activity;
    }
}
