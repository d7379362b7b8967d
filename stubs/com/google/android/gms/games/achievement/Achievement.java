// Stand-in for a Play Games achievement as the game server stand-in keeps it for the player.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	final String m_id;
	final String m_name;
	final String m_description;
	final int m_type;
	final int m_totalSteps;
	int m_state;
	int m_currentSteps;
	long m_updated;

	Achievement(String id, String name, String description, int totalSteps, boolean hidden)
	{
		m_id = id;
		m_name = name;
		m_description = description;
		m_type = totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
		m_totalSteps = totalSteps;
		m_state = hidden ? STATE_HIDDEN : STATE_REVEALED;
	}

	public String getAchievementId() { return m_id; }
	public String getName() { return m_name; }
	public String getDescription() { return m_description; }
	public int getType() { return m_type; }
	public int getState() { return m_state; }
	public long getLastUpdatedTimestamp() { return m_updated; }
	/**
	 * Standard achievements give 0 here. The public interface documents the step getters as
	 * meaningful only for incremental achievements.
	 */
	public int getCurrentSteps() { return m_currentSteps; }
	public int getTotalSteps() { return m_totalSteps; }
	public String getFormattedCurrentSteps() { return String.format("%,d", m_currentSteps); }
	public String getFormattedTotalSteps() { return String.format("%,d", m_totalSteps); }
	public Uri getRevealedImageUri() { return Uri.parse("content://games/achievements/" + m_id + "/revealed"); }
	public Uri getUnlockedImageUri() { return Uri.parse("content://games/achievements/" + m_id + "/unlocked"); }
}
