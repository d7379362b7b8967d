// Stand-in for the Play Games entry point: its API and scope names, the stand-in game server's
// achievements and leaderboards (kept in memory for this process), and sign-out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class Games
{
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static void signOut(GoogleApiClient client)
	{
		client.disconnect();
	}
}
