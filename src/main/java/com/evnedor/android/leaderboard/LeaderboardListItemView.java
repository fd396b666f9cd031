/*
 * Renders one leaderboard row in one of two modes: a ranked entry with avatar, rank, name and
 * score, or a footer stub with the number of people, the period dates and a load-more control that
 * calls back into the adapter. The two setEntry overloads pick the mode and then call refresh. For
 * the current user's row, refresh compares rank and score with values stored through
 * SettingsManager to show an up, down or unchanged marker, saving the new values as it goes.
 * Avatars pass through RoundedTransformation to be cut into a circle.
 */
package com.evnedor.android.leaderboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DateFormat;
import java.util.Date;

public class LeaderboardListItemView extends FrameLayout {
    private LeaderboardEntry mEntry;
    private LeaderboardAdapter mAdapter;
    private int mPosition;

    /**
     * Change kinds; the same values are stored per leaderboard type in settings.
     */
    public static final int NO_CHANGE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private int mTotalUsers;
    private int mStartDate, mEndDate;

    public LeaderboardListItemView(Context context, LeaderboardAdapter adapter) {
        super(context);
        mAdapter = adapter;
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.item_listview_leaderboard, this);
    }

    public void setEntry(int totalUsers, int startDate, int endDate, int position) {
        // Clearing the entry switches refresh to footer mode; position is the footer's row index
        // in the list.
        mEntry = null;
        mPosition = position;
        mTotalUsers = totalUsers;
        mStartDate = startDate;
        mEndDate = endDate;
        refresh();
    }

    /**
     * Totals and dates from an earlier footer use stay in place; entry mode ignores them.
     */
    public void setEntry(LeaderboardEntry leaderboardEntry) {
        mEntry = leaderboardEntry;
        refresh();
    }

    private void refresh() {
        if (mEntry != null) {
            // Only the current user's row gets the change marker; other rows use INVISIBLE so the
            // marker's space stays and columns line up.
            if (mEntry.currentUser) {
                findViewById(R.id.position_change).setVisibility(View.VISIBLE);
                int changeType = getPositionChangeType();
                switch (changeType) {
                    case NO_CHANGE:
                        ((ImageView)findViewById(R.id.position_change)).setImageResource(R.drawable.rating_still_icon);
                        ((TextView)findViewById(R.id.position)).setTextColor(getResources().getColor(R.color.easy_black));
                        break;
                    case UP:
                        ((ImageView)findViewById(R.id.position_change)).setImageResource(R.drawable.arrow_small_green_up);
                        ((TextView)findViewById(R.id.position)).setTextColor(getResources().getColor(R.color.easy_green));
                        break;
                    case DOWN:
                        ((ImageView)findViewById(R.id.position_change)).setImageResource(R.drawable.arrow_small_red_down);
                        ((TextView)findViewById(R.id.position)).setTextColor(getResources().getColor(R.color.easy_red));
                        break;
                }
            } else {
                findViewById(R.id.position_change).setVisibility(INVISIBLE);
                ((TextView)findViewById(R.id.position)).setTextColor(getResources().getColor(R.color.easy_black));
            }
            // A view recycled from a hidden friends footer may be GONE, so it is shown again here.
            setVisibility(View.VISIBLE);
            findViewById(R.id.leaderboard_stub).setVisibility(View.GONE);
            findViewById(R.id.leaderboard_entry).setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(mEntry.avatarThumb).transform(new RoundedTransformation()).into((ImageView)findViewById(R.id.userpic));
            ((TextView)findViewById(R.id.position)).setText("" + mEntry.getPosition());
            ((TextView)findViewById(R.id.username)).setText(mEntry.getUsername(getContext()));
            ((TextView)findViewById(R.id.score)).setText(mEntry.getScore() + " " + getResources().getQuantityString(R.plurals.score_plural, mEntry.getScore()));
        } else if (mAdapter.getType() == 0) {
            // Friends leaderboards (type 0) have no footer, so the footer row is hidden.
            setVisibility(View.GONE);
        } else {
            findViewById(R.id.leaderboard_entry).setVisibility(View.GONE);
            findViewById(R.id.leaderboard_stub).setVisibility(View.VISIBLE);
            // Load-more shows while the footer's row index is below the total: total 25 with the
            // footer at row 10 shows it, total 10 at row 10 hides it.
            if (mTotalUsers > mPosition) {
                findViewById(R.id.load_more).setVisibility(View.VISIBLE);
                // Listeners are set again on each refresh, replacing any set before on this
                // recycled view.
                findViewById(R.id.load_more).setOnTouchListener(new EasyAlphaOnTouchListener());
                findViewById(R.id.load_more).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.loadMore();
                    }
                });
            }
            else {
                // A recycled view may still show the load-more control from an earlier use; it is
                // hidden here. The branch above restores its visibility.
                setOnClickListener(null);
                findViewById(R.id.load_more).setVisibility(View.GONE);
            }
            // Equal start and end values show one long-form date; otherwise the period string
            // places the two formatted dates inside the info text.
            if (mStartDate == mEndDate) {
                ((TextView)findViewById(R.id.leaderboard_info)).setText(String.format(getResources().getString(R.string.leaderboard_invite_stub_text),
                        mTotalUsers + " " + getResources().getQuantityString(R.plurals.people_plural, mTotalUsers),
                        DateFormat.getDateInstance(DateFormat.LONG).format(new Date(Assistant.getTimestampFromInt(mStartDate)))));
            } else {
                ((TextView) findViewById(R.id.leaderboard_info)).setText(String.format(getResources().getString(R.string.leaderboard_invite_stub_text),
                        mTotalUsers + " " + getResources().getQuantityString(R.plurals.people_plural, mTotalUsers),
                        String.format(getResources().getString(R.string.leaderboard_invite_stub_period),
                                DateFormat.getDateInstance(DateFormat.LONG).format(new Date(Assistant.getTimestampFromInt(mStartDate))),
                                DateFormat.getDateInstance(DateFormat.LONG).format(new Date(Assistant.getTimestampFromInt(mEndDate))))));

            }
        }
    }

    /**
     * Reads the stored rank and score, then stores the entry's values before deciding. Same rank
     * and score repeats the stored change, so an arrow persists across refreshes; same rank with a
     * new score stores NO_CHANGE; a larger rank number means DOWN (e.g. 5 to 8), a smaller one UP.
     * The score key is shared by all types, while rank and change are kept per type.
     */
    private int getPositionChangeType() {
        int changeType = NO_CHANGE;
        int lastSeenPosition = SettingsManager.getLeaderboardLastSeenPosition(mAdapter.getType(), getContext());
        int lastSeenScore = SettingsManager.getLeaderboardLastSeenScore(getContext());
        SettingsManager.setLeaderboardLastSeenScore(getContext(), mEntry.getScore());
        SettingsManager.setLeaderboardLastSeenPosition(getContext(), mAdapter.getType(), mEntry.getPosition());
        if (lastSeenPosition == mEntry.getPosition()) {
            if (lastSeenScore == mEntry.getScore()) {
                changeType = SettingsManager.getLeaderboardLastSeenChange(mAdapter.getType(), getContext());
            } else {
                SettingsManager.setLeaderboardLastSeenChange(getContext(), mAdapter.getType(), NO_CHANGE);
            }
        } else if (mEntry.getPosition() > lastSeenPosition) {
            changeType = DOWN;
            SettingsManager.setLeaderboardLastSeenChange(getContext(), mAdapter.getType(), DOWN);
        } else {
            changeType = UP;
            SettingsManager.setLeaderboardLastSeenChange(getContext(), mAdapter.getType(), UP);
        }
        return changeType;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Entry rows get a fixed height from listview_item_size; footer rows keep the height the
        // layout measured.
        if (mEntry != null)
            setMeasuredDimension(getMeasuredWidth(), getResources().getDimensionPixelSize(R.dimen.listview_item_size));
    }

    /**
     * Draws the source through a clamped shader as a centered circle into a new ARGB_8888 bitmap,
     * leaving the corners transparent, and recycles the source, as Picasso requires when a
     * transformation returns a new bitmap.
     */
    public static class RoundedTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            float r;
            if (source.getWidth() <= source.getHeight()) {
                // Integer division: a 101-pixel width gives radius 50, so the circle fits the
                // shorter side.
                r = source.getWidth() / 2;
            } else {
                r = source.getHeight() / 2;
            }

            canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, r, paint);

            if (source != output) {
                source.recycle();
            }

            return output;
        }

        /**
         * Picasso adds this key to its cache key, so results of this transformation are cached
         * apart from untransformed images.
         */
        @Override public String key() { return "rounded"; }
    }
}
