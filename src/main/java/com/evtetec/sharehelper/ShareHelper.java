/*
 * Opens the platform's plain-text share chooser through one lazily created instance. Init stores
 * the activity statically, and it must come before Share, which otherwise only logs an error and
 * returns.
 */
package com.evtetec.sharehelper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ShareHelper {
    private static Activity mActivity = null;
    private static ShareHelper mInstance = null;

    public static ShareHelper GetInstance() {
        if (mInstance == null)
        {
            mInstance = new ShareHelper();
        }
        return mInstance;
    }
    public static void Init(Activity activity) {
        mActivity = activity;
    }

    public void Share(String inSubject, String inMessage, String inURL, String inTitle) {
        if (mActivity == null) {
            Log.e("ShareHelper", "Init() shoud be called before using share helper!");
            return;
        }
        Log.d("ShareHelper", "Sharing!");
        Intent sharingIntent = new Intent();

        sharingIntent.setAction(Intent.ACTION_SEND);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, inSubject);
        // Subject goes separately, while message and URL are joined by one space, so "Hi" and "x"
        // send "Hi x"; a null URL appends the text "null".
        sharingIntent.putExtra(Intent.EXTRA_TEXT, inMessage + " " + inURL);

        sharingIntent.setType("text/plain");
        mActivity.startActivity(Intent.createChooser(sharingIntent, inTitle));
    }
}
