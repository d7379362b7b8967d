// Stand-in for the Play Games leaderboard time spans; the game server stand-in keeps all-time only.
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant
{
	public static final int TIME_SPAN_ALL_TIME = 2;
}
