/*
 * Leaderboard payload: entry list, start and end date strings, totalResults and the current user's
 * entry.
 */
package com.evnedor.android.network.models.user.leaderboard;

import com.evnedor.android.leaderboard.LeaderboardEntry;

import java.util.List;

public class LeaderboardResponse {
	public List<LeaderboardEntry> users;
	public String startDate;
	public String endDate;
	public int totalResults;
	public LeaderboardEntry currentUser;
}
