// Stand-in for the Play Games leaderboards service: keeps the player's best score per leaderboard
// id in memory (higher is better). The screens are intents (SHOW_LEADERBOARD with extra
// "leaderboardId", SHOW_ALL_LEADERBOARDS).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards
{
	public static class SubmitScoreResult extends Status
	{
		private final ScoreSubmissionData m_data;

		SubmitScoreResult(int code, ScoreSubmissionData data)
		{
			super(code);
			m_data = data;
		}

		public ScoreSubmissionData getScoreData() { return m_data; }
	}

	private final Map<String, Long> m_best = new HashMap<>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS");
	}

	public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
	{
		if (!client.isConnected())
		{
			return new PendingResult<>(new SubmitScoreResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
		}
		Long best = m_best.get(leaderboardId);
		// Higher always wins here, whatever score order the leaderboard is set to, and an equal
		// score is not a new best.
		boolean newBest = best == null || score > best;
		if (newBest)
		{
			m_best.put(leaderboardId, score);
		}
		return new PendingResult<>(new SubmitScoreResult(GamesStatusCodes.STATUS_OK, new ScoreSubmissionData(score, newBest)));
	}
}
