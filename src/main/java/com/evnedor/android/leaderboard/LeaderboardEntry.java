/*
 * Holds one leaderboard row as filled from a server response, with rating used as the rank and
 * points as the score, and orders rows by rank so that sorting puts rank 1 first.
 */
package com.evnedor.android.leaderboard;

import android.content.Context;

import com.evnedor.android.R;

public class LeaderboardEntry implements Comparable<LeaderboardEntry> {
    public int id;
    public String avatarThumb;
    public String startedAt;
    public int rating;

    public boolean currentUser;

    public String username;
    private int points;
    public boolean fakeUser;

    public String getUsername(Context c) {
        if (currentUser)
            return c.getResources().getString(R.string.leaderboard_me);
        else
            return username;
    }

    public String getUsername() {
        return username;
    }

    public int getScore() {
        return points;
    }

    public int getPosition() {
        return rating;
    }

    @Override
    public int compareTo(LeaderboardEntry another) {
        // Subtraction gives ascending rank order: rank 3 against rank 7 yields -4.
        return this.rating - another.rating;
    }
}
