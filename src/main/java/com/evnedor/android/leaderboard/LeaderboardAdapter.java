/*
 * Feeds a leaderboard list from paged server responses. refreshFromServer fetches the first page
 * and loadMore fetches the next one from mEndPosition; both hand the response to setResponse,
 * which stores entries keyed by rank, the current user, the total count and the period dates.
 * getCount and getView then lay out the ranked rows first, then the current user's row when it is
 * not among them, then one footer row with the total and dates. mType (0 to 3) picks the
 * leaderboard kind sent to the server and whether dates are parsed.
 */
package com.evnedor.android.leaderboard;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.user.leaderboard.LeaderboardResponse;

import java.util.Collections;

public class LeaderboardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Keyed by rank from getPosition; getView reads key row + 1, so it relies on loaded ranks
     * running 1, 2, 3 without gaps.
     */
    private SparseArray<LeaderboardEntry> mEntries;
    private LeaderboardEntry mMe;
    private int mType;
    private int mTotalUsers;

    private int mStartDate, mEndDate;

    /**
     * Highest rank stored so far; loadMore sends it as the offset of the next page.
     */
    private int mEndPosition;

    public static final int LOAD_MORE_QUANTITY = 10;

    public LeaderboardAdapter(Context c, int type) {
        mContext = c;
        mType = type;
        mEntries = new SparseArray<>();
    }

    /**
     * Sorting by rank leaves mEndPosition at the last rank of the response; an entry whose rank is
     * already a key replaces the old one, and an empty list leaves mEndPosition unchanged.
     */
    private void inflateEntriesFromResponse(LeaderboardResponse data) {
        Collections.sort(data.users);
        for (LeaderboardEntry e : data.users) {
            mEntries.put(e.getPosition(), e);
            mEndPosition = e.getPosition();
        }
    }

    @Override
    public int getCount() {
        // Nothing is shown until a response has supplied both entries and a current user.
        if (mEntries.size() == 0 || mMe == null)
            return 0;
        else {
            // One extra row (the footer) when the user's rank is already loaded, otherwise two:
            // the user's own row and the footer. E.g. 10 entries with the user ranked 37 gives 12
            // rows.
            if (mEntries.get(mMe.getPosition()) != null)
                return mEntries.size() + 1;
            else
                return mEntries.size() + 2;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderboardListItemView rootView;
        if (convertView == null)
            rootView = new LeaderboardListItemView(parent.getContext(), this);
        else
            rootView = (LeaderboardListItemView)convertView;

        // Row i shows rank i + 1, so row 0 is rank 1.
        if (position < mEntries.size()) {
            rootView.setEntry(mEntries.get(position + 1));
        } else if (position == mEntries.size()) {
            // The first row after the ranked entries is the current user when not already listed,
            // otherwise the footer.
            if (mEntries.get(mMe.getPosition()) == null) {
                rootView.setEntry(mMe);
            }
            else {
                // The footer gets its row index, which the item view compares with the total: 10
                // entries, total 25, footer at row 10 shows load-more.
                rootView.setEntry(mTotalUsers, mStartDate, mEndDate, position);
            }
        } else if (position == mEntries.size() + 1) {
            rootView.setEntry(mTotalUsers, mStartDate, mEndDate, position);
        }
        return rootView;
    }

    public void setResponse(LeaderboardResponse data) {
        inflateEntriesFromResponse(data);
        mMe = data.currentUser;
        mTotalUsers = data.totalResults;
        // Dates are parsed only for the time-based kinds; on a parse failure the error is reported
        // and the dates keep their previous values (0 at first).
        if (mType != 0) {
            try {
                mStartDate = Assistant.getIntFromDate(data.startDate);
                mEndDate = Assistant.getIntFromDate(data.endDate);
            } catch (Exception e) {
                EasyAppStateManager.sendCrashlyticsReport(e);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * view is the swipe layout holding the list; its spinner is stopped on both success and error.
     */
    public void refreshFromServer(final EasySwipeRefreshLayout view) {
        String type = null;
        // 0 is friends, 1 day, 2 week, 3 month; any other value leaves type null.
        switch (mType) {
            case 0:
                type = "friends";
                break;
            case 1:
                type = "day";
                break;
            case 2:
                type = "week";
                break;
            case 3:
                type = "month";
                break;
        }
        // Requests the first LOAD_MORE_QUANTITY rows from offset 0.
        ApiManager.getUserApi().getLeaderboard(type, 0, LOAD_MORE_QUANTITY).addListener(new GenericListener() {
            @Override
            public void onError() {
                view.setRefreshing(false);
                Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                view.setRefreshing(false);
                if (mType == 0) {
                    // For friends, a total of 1 or less shows the invite stub instead of the list.
                    if (((LeaderboardResponse) data).totalResults > 1) {
                        view.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                        view.findViewById(R.id.list_stub).setVisibility(View.GONE);
                    }
                    else {
                        view.findViewById(R.id.listview).setVisibility(View.GONE);
                        view.findViewById(R.id.invite_stub).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.list_stub).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    view.findViewById(R.id.list_stub).setVisibility(View.GONE);
                }
                // The reload replaces the rows loaded before, whose ranks may have changed.
                mEntries.clear();
                setResponse((LeaderboardResponse)data);
                notifyDataSetChanged();
            }
        }).execute();
    }

    public void loadMore() {
        String type = null;
        switch (mType) {
            case 0:
                type = "friends";
                break;
            case 1:
                type = "day";
                break;
            case 2:
                type = "week";
                break;
            case 3:
                type = "month";
                break;
        }
        // The offset is the highest rank loaded, e.g. 10 after the first page, so the next page
        // starts after it.
        ApiManager.getUserApi().getLeaderboard(type, mEndPosition, LOAD_MORE_QUANTITY).addListener(new GenericListener() {
            @Override
            public void onError() {
                Toast.makeText(mContext, mContext.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                // This addition lasts only when the response has no users; otherwise setResponse
                // overwrites mEndPosition with the last rank received.
                mEndPosition += LOAD_MORE_QUANTITY;
                setResponse((LeaderboardResponse) data);
            }
        }).execute();
    }

    /**
     * Item views read this to hide the footer for friends (0) and to key stored rank and change
     * values.
     */
    public int getType() {
        return mType;
    }
}
