// Stand-in for the Play Games answer to a score submission: the all-time result only.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData
{
	public static class Result
	{
		public final long rawScore;
		public final String formattedScore;
		public final boolean newBest;

		Result(long score, boolean best)
		{
			rawScore = score;
			formattedScore = String.format("%,d", score);
			newBest = best;
		}
	}

	private final Result m_allTime;

	ScoreSubmissionData(long score, boolean best)
	{
		m_allTime = new Result(score, best);
	}

	public Result getScoreResult(int timeSpan)
	{
		return timeSpan == LeaderboardVariant.TIME_SPAN_ALL_TIME ? m_allTime : null;
	}
}
