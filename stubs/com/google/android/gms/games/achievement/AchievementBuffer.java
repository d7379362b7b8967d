// Stand-in for a loaded list of Play Games achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
	private final List<Achievement> m_list;

	AchievementBuffer(List<Achievement> list)
	{
		m_list = list;
	}

	public int getCount()
	{
		return m_list.size();
	}

	public Achievement get(int i)
	{
		return m_list.get(i);
	}

	public void release()
	{
		m_list.clear();
	}
}
