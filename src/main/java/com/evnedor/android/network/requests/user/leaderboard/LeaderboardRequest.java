/*
 * Fetches one page of the leaderboard. The constructor takes the current language pair id and the
 * cached circles total score once, when the request is built. executeRequest sends those values
 * even if they change before it runs, together with the caller's filter, offset and count.
 */
package com.evnedor.android.network.requests.user.leaderboard;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.leaderboard.LeaderboardResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class LeaderboardRequest extends EasyApiRequest<LeaderboardResponse> {
    private String mFilter;
    private int mLanguagePairId;
    private int mPoints;
    private int mOffset;
    private int mCount;

    /**
     * The offset and count are stored without any range check and go to the server as given.
     */
    public LeaderboardRequest(Context c, String filter, int offset , int count) {
        super(c);
        mFilter = filter;
        mLanguagePairId = LanguagesManager.getCurrentLanguagePairId();
        mPoints = EvneDorApplication.getCacheLayer().getCirclesTotalScore();
        mOffset = offset;
        mCount = count;
    }

    @Override
    public ApiResponse<LeaderboardResponse> executeRequest() {
        return getService().leaderboardGet(key, mFilter, mLanguagePairId, mPoints, mOffset, mCount);
    }
}
