// Stand-in for the result codes the Play Games sign-in screen returns besides OK and CANCELED.
package com.google.android.gms.games;

public class GamesActivityResultCodes
{
	public static final int RESULT_SIGN_IN_FAILED = 10002;
	public static final int RESULT_LICENSE_FAILED = 10003;
	public static final int RESULT_APP_MISCONFIGURED = 10004;
}
