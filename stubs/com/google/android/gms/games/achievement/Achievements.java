// Stand-in for the Play Games achievements service: the game server's achievements come from
// ../achievements.json (id, name, description, steps for an incremental one, hidden); the
// player's progress is kept in memory. The achievements screen is an intent (SHOW_ACHIEVEMENTS).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import static com.google.android.gms.games.GamesStatusCodes.*;

public class Achievements
{
	public static class UpdateAchievementResult extends Status
	{
		UpdateAchievementResult(int code) { super(code); }
	}

	public static class LoadAchievementsResult extends Status
	{
		private final AchievementBuffer m_buffer;

		LoadAchievementsResult(int code, AchievementBuffer buffer)
		{
			super(code);
			m_buffer = buffer;
		}

		public AchievementBuffer getAchievements() { return m_buffer; }
	}

	private static final int REVEAL = 0, UNLOCK = 1, INCREMENT = 2, SET_STEPS = 3;
	private Map<String, Achievement> m_all;

	private synchronized Map<String, Achievement> all()
	{
		if (m_all == null)
		{
			m_all = new LinkedHashMap<>();
			try
			{
				JSONArray list = new JSONArray(new Scanner(Achievements.class.getResourceAsStream("/com/google/android/gms/games/achievements.json"), "UTF-8").useDelimiter("\\A").next());
				for (int i = 0; i < list.length(); i++)
				{
					JSONObject o = list.getJSONObject(i);
					m_all.put(o.getString("id"), new Achievement(o.getString("id"), o.getString("name"), o.getString("description"), o.optInt("steps"), o.getBoolean("hidden")));
				}
			}
			catch (Exception e)
			{
				// A missing or malformed achievements.json makes every call that reaches all()
				// throw.
				throw new IllegalStateException("achievements.json", e);
			}
		}
		return m_all;
	}

	/**
	 * The client is ignored here, and the returned intent carries only the action.
	 */
	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	/**
	 * forceReload is ignored, unlike the public call, where true clears cached data and fetches
	 * again. The list always comes from this process's memory, and it is handed over even with
	 * STATUS_CLIENT_RECONNECT_REQUIRED.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		int code = client.isConnected() ? STATUS_OK : STATUS_CLIENT_RECONNECT_REQUIRED;
		// Only the list is copied. Its Achievement objects are the live ones, so a later update
		// shows through a buffer that was already returned.
		return new PendingResult<>(new LoadAchievementsResult(code, new AchievementBuffer(new ArrayList<>(all().values()))));
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id)
	{
		return update(client, id, REVEAL, 0);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		return update(client, id, UNLOCK, 0);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
	{
		return update(client, id, INCREMENT, numSteps);
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps)
	{
		return update(client, id, SET_STEPS, numSteps);
	}

	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int op, int steps)
	{
		return new PendingResult<>(new UpdateAchievementResult(client.isConnected() ? apply(all().get(id), op, steps) : STATUS_CLIENT_RECONNECT_REQUIRED));
	}

	private synchronized int apply(Achievement a, int op, int steps)
	{
		if (a == null)
		{
			return STATUS_ACHIEVEMENT_UNKNOWN;
		}
		if (op == UNLOCK)
		{
			a.m_state = Achievement.STATE_UNLOCKED;
		}
		else if (a.m_state == Achievement.STATE_UNLOCKED)
		{
			return STATUS_ACHIEVEMENT_UNLOCKED;
		}
		else if (op == REVEAL)
		{
			a.m_state = Achievement.STATE_REVEALED;
		}
		else if (a.m_type != Achievement.TYPE_INCREMENTAL)
		{
			return STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		}
		else
		{
			// Steps never go down nor past the total; reaching the total unlocks.
			a.m_currentSteps = Math.min(a.m_totalSteps, Math.max(a.m_currentSteps, op == INCREMENT ? a.m_currentSteps + steps : steps));
			if (a.m_currentSteps == a.m_totalSteps)
			{
				a.m_state = Achievement.STATE_UNLOCKED;
			}
		}
		a.m_updated = System.currentTimeMillis();
		return a.m_state == Achievement.STATE_UNLOCKED && op != UNLOCK ? STATUS_ACHIEVEMENT_UNLOCKED : STATUS_OK;
	}
}
