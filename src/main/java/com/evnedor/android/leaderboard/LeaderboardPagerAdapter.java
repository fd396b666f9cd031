/*
 * Supplies the leaderboard ViewPager with its pages (friends, day, week, month) and, from pages
 * with nothing to rank, lets the user send Facebook app invites. instantiateItem reads the friends
 * count and the cached circles score. getLeaderboardViewForPosition then inflates a
 * swipe-to-refresh page and chooses between showLeaderboard, which fills a ListView through a
 * LeaderboardAdapter refreshed from the server, and showStub, which shows an invite card or
 * placeholder. When Facebook is hidden the friends page is dropped and pager positions are shifted
 * by one onto the page constants. Invites go through showDialogWithoutNotificationBar, which opens
 * a Facebook session if needed, then reports the chosen recipients to the app's API and analytics.
 */
package com.evnedor.android.leaderboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.flow.cardflow.cards.EasyInviteCard;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.user.contact.UserContactInviteResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class LeaderboardPagerAdapter extends PagerAdapter {

    /**
     * Activity used to inflate pages and to host toasts, the invite card and all dialogs.
     */
    private Activity mContext;
    /**
     * Read only to find the current page when choosing the analytics source for a completed
     * invite.
     */
    private ViewPager mPager;

    /**
     * Logical page ids, not raw pager positions: with Facebook hidden, pager position 0 maps to
     * LEADERBOARD_PAGE_DAY.
     */
    public static final int LEADERBOARD_PAGE_FRIENDS = 0;
    public static final int LEADERBOARD_PAGE_DAY = 1;
    public static final int LEADERBOARD_PAGE_WEEK = 2;
    public static final int LEADERBOARD_PAGE_MONTH = 3;

    public LeaderboardPagerAdapter(Activity c, ViewPager pager) {
        mContext = c;
        mPager = pager;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
        // each page re-reads the friends count and score instead of keeping a stale stub or list.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Three pages when Facebook is hidden, because the friends page is dropped;
        // getLeaderboardViewForPosition shifts positions to match.
        return LocalizationManager.shouldHideFacebook() ? 3 : 4;
    }

    @Override
    public Object instantiateItem(final ViewGroup collection, int position) {

        // Both inputs are read fresh each time a page is created, so a rebuilt page reflects the
        // current friends count and cached score.
        View v = getLeaderboardViewForPosition(position, UserInfo.getFriendsCount(collection.getContext()) > 0, EvneDorApplication.getCacheLayer().getCirclesTotalScore());
        collection.addView(v, 0);

        // The page view itself is the key object, which is what isViewFromObject compares against.
        return v;
    }

    /**
     * Builds one page: inflates the refresh layout, wires pull-to-refresh to this page, then shows
     * either the ranked list or a stub depending on the page and its data.
     */
    private View getLeaderboardViewForPosition(int position, boolean hasFriends, int score) {
        final EasySwipeRefreshLayout v = (EasySwipeRefreshLayout) mContext.getLayoutInflater().inflate(R.layout.page_leaderboard, null, false);

        if (LocalizationManager.shouldHideFacebook()) {
            // Maps pager position to page id: with Facebook hidden, positions 0, 1, 2 become 1, 2,
            // 3 (day, week, month).
            position++;
        }

        // Captured after the shift, so a pull-to-refresh reloads the same logical page, using the
        // score as it was when the page was built.
        int p = position;
        final int score_final = score;
        v.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLeaderboardPageAtPosition(p, v, score_final);
            }
        });

        // The friends page needs at least one friend to have a list; the day, week and month pages
        // need a positive score.
        if (position == LEADERBOARD_PAGE_FRIENDS) {
            if (hasFriends) {
                showLeaderboard(v, position, score_final);
            } else {
                showStub(v, position);
            }
        } else {
            if (score_final > 0) {
                showLeaderboard(v, position, score_final);
            } else {
                showStub(v, position);
            }
        }

        return v;
    }

    /**
     * Fills a page that has no ranking yet: the friends page gets an invite card, the other pages
     * get either a Facebook invite prompt or a plain placeholder. The day, week and month cases
     * run the same steps.
     */
    private void showStub(final EasySwipeRefreshLayout v, int position) {
        EasyInviteCard invite;
        switch (position) {
            case LEADERBOARD_PAGE_FRIENDS:
                v.findViewById(R.id.listview).setVisibility(View.GONE);

                ((FrameLayout) v.findViewById(R.id.invite_stub)).removeAllViews();
                // The frame is cleared first and a fresh card is added, so calling this again on
                // the same page never stacks a second card.
                invite = new EasyInviteCard(mContext);
                invite.hideOptOut();
                invite.prepare();
                ((FrameLayout) v.findViewById(R.id.invite_stub)).addView(invite);

                v.findViewById(R.id.invite_stub).setVisibility(View.VISIBLE);
                v.findViewById(R.id.list_stub).setVisibility(View.GONE);
                break;
            case LEADERBOARD_PAGE_DAY:
                v.findViewById(R.id.listview).setVisibility(View.GONE);

                // On study day 1, with Facebook shown, the page offers a Facebook invite button
                // instead of the placeholder.
                if (Assistant.getStudyDayNumberForCurrentLanguage(mContext) == 1 && !LocalizationManager.shouldHideFacebook()) {
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.GONE);

                    // Inflated straight into the page container (attachToRoot true), so the stub's
                    // views become findable through v below.
                    LayoutInflater.from(mContext).inflate(R.layout.leaderboard_invite_stub, (FrameLayout) v.findViewById(R.id.leaderboard_page_container), true);

                    ((TextView) v.findViewById(R.id.stub_top_text)).setVisibility(View.GONE);

                    v.findViewById(R.id.stub_invite_friends_button).setOnTouchListener(new EasyAlphaOnTouchListener());
                    v.findViewById(R.id.stub_invite_friends_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap logs the click, then opens the Facebook "apprequests"
                            // dialog with a fixed message parameter.
                            Analytics.event("Facebook invite clicked", mContext);
                            Bundle params = new Bundle();
                            params.putString("message", "qwerty");
                            showDialogWithoutNotificationBar("apprequests", params);
                        }
                    });
                } else {
                    // Any other day, or with Facebook hidden, just shows the list placeholder.
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.VISIBLE);
                }
                break;
            case LEADERBOARD_PAGE_WEEK:
                v.findViewById(R.id.listview).setVisibility(View.GONE);

                // Same steps as the day page.
                if (Assistant.getStudyDayNumberForCurrentLanguage(mContext) == 1 && !LocalizationManager.shouldHideFacebook()) {
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.GONE);

                    LayoutInflater.from(mContext).inflate(R.layout.leaderboard_invite_stub, (FrameLayout) v.findViewById(R.id.leaderboard_page_container), true);

                    ((TextView) v.findViewById(R.id.stub_top_text)).setVisibility(View.GONE);

                    v.findViewById(R.id.stub_invite_friends_button).setOnTouchListener(new EasyAlphaOnTouchListener());
                    v.findViewById(R.id.stub_invite_friends_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.event("Facebook invite clicked", mContext);
                            Bundle params = new Bundle();
                            params.putString("message", "qwerty");
                            showDialogWithoutNotificationBar("apprequests", params);
                        }
                    });
                } else {
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.VISIBLE);
                }
                break;
            case LEADERBOARD_PAGE_MONTH:
                v.findViewById(R.id.listview).setVisibility(View.GONE);

                // Same steps as the day page.
                if (Assistant.getStudyDayNumberForCurrentLanguage(mContext) == 1 && !LocalizationManager.shouldHideFacebook()) {
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.GONE);

                    LayoutInflater.from(mContext).inflate(R.layout.leaderboard_invite_stub, (FrameLayout) v.findViewById(R.id.leaderboard_page_container), true);

                    ((TextView) v.findViewById(R.id.stub_top_text)).setVisibility(View.GONE);

                    v.findViewById(R.id.stub_invite_friends_button).setOnTouchListener(new EasyAlphaOnTouchListener());
                    v.findViewById(R.id.stub_invite_friends_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.event("Facebook invite clicked", mContext);
                            Bundle params = new Bundle();
                            params.putString("message", "qwerty");
                            showDialogWithoutNotificationBar("apprequests", params);
                        }
                    });
                } else {
                    v.findViewById(R.id.invite_stub).setVisibility(View.GONE);
                    v.findViewById(R.id.list_stub).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shows the ranked list, hides both stubs, and starts loading the entries at once.
     */
    private void showLeaderboard(EasySwipeRefreshLayout v, int position, int score) {
        ((ListView)v.findViewById(R.id.listview)).setVisibility(View.VISIBLE);

        v.findViewById(R.id.list_stub).setVisibility(View.GONE);
        v.findViewById(R.id.invite_stub).setVisibility(View.GONE);

        refreshLeaderboardPageAtPosition(position, v, score);
    }

    public void refreshLeaderboardPageAtPosition(int position, EasySwipeRefreshLayout v, int score) {
        // Default call: sync mode 0 and list limit 10.
        refreshLeaderboardPageAtPosition(position, v, score, 0, 10);
    }

    public void refreshLeaderboardPageAtPosition(int position, EasySwipeRefreshLayout v, int score, int syncMode, int listLimit) {
        // A zero score means no ranking to fetch, so the spinner is just stopped and no request is
        // made.
        if (score == 0) {
            v.setRefreshing(false);
        } else {
            // Turns the spinner on only if a swipe hasn't already done so.
            if (!v.isRefreshing()) {
                v.setRefreshing(true);
            }

            LeaderboardAdapter adapter = (LeaderboardAdapter) ((ListView)v.findViewById(R.id.listview)).getAdapter();
            // The LeaderboardAdapter is created once per ListView and reused on later refreshes.
            if (adapter == null) {
                adapter = new LeaderboardAdapter(mContext, position);
                ((ListView)v.findViewById(R.id.listview)).setAdapter(adapter);
            }
            adapter.refreshFromServer(v);
        }
    }

    /**
     * Opens a full-screen Facebook dialog for the given action; on completion, sends the chosen
     * recipients to the app's invite API and logs the invite to analytics.
     */
    private void showDialogWithoutNotificationBar(final String action, final Bundle params) {
        Session session = Session.getActiveSession();

        // Without an open session, asks FbHelper to authorize and calls this method again on
        // success; on error nothing is shown.
        if (session.getState() != SessionState.OPENED) {
            FbHelper.authorize(mContext, new GenericListener() {
                @Override
                public void onSuccess(Object result) {
                    showDialogWithoutNotificationBar(action, params);
                }
                @Override
                public void onError() {}
            });
            return;
        }

        WebDialog authDialog = (new WebDialog.Builder(mContext, Session.getActiveSession(), action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A Facebook error shows a generic toast and is reported as a crash; a null result
                // is treated as failure too.
                if (error != null) {
                    Toast.makeText(mContext, R.string.generic_error, Toast.LENGTH_LONG).show();
                    EasyAppStateManager.sendCrashlyticsReport(error, mContext);
                } else {
                    if (values == null) {
                        Toast.makeText(mContext, R.string.generic_error, Toast.LENGTH_LONG).show();
                    } else {
                        // Every value whose key contains "to" counts as a recipient: keys
                        // "request", "to[0]" and "to[1]" give two recipients.
                        Iterator<String> iterator = values.keySet().iterator();

                        ArrayList<String> recipients = new ArrayList<String>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            String value = (String) values.get(key);
                            if (key.contains("to")) {
                                recipients.add(value);
                            }
                        }

                        // Closing the dialog without picking anyone yields no recipients, so
                        // nothing is sent or logged.
                        if (recipients.size() != 0) {

                            ApiManager.getUserApi().invite(recipients, "facebook").addListener(new GenericListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    UserContactInviteResponse response =(UserContactInviteResponse) result;

                                    String message = mContext.getResources().getString(R.string.invite_friends);

                                    // Adds a pluralised line for the bonus days the server
                                    // reports, e.g. bonusDayAdded 2 picks the plural form and
                                    // formats the 2 into it.
                                    if (response.bonusDayAdded > 0) {
                                        message += "\n" + String.format(mContext.getResources().getQuantityString(R.plurals.subscriptionshare_you_receive, response.bonusDayAdded, response.bonusDayAdded));
                                    }

                                    AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(
                                            mContext);
                                    dialogBuilder
                                            .setMessage(message)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int id) {
                                                        }
                                                    });
                                    // Catches anything show throws, so a failed display never
                                    // propagates out of the network callback.
                                    try {
                                        dialogBuilder.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            }).execute();

                            // These run right after the request is started, not after it succeeds,
                            // so analytics and the invited flag are recorded even if the API call
                            // fails.
                            Analytics.event("Invite done Facebook", mContext);
                            EvneDorApplication.appEventsLogger.logEvent("Invite done Facebook");
                            SettingsManager.setHasInvitedFriends(mContext);

                            MixPanelAnalytics.SourceScreen source = MixPanelAnalytics.SourceScreen.LEADERBOARDS;
                            // Picks the source screen from the pager's current item; any other
                            // value keeps the generic LEADERBOARDS source.
                            switch (mPager.getCurrentItem()) {
                                case LEADERBOARD_PAGE_FRIENDS:
                                    source = MixPanelAnalytics.SourceScreen.LEADERBOARD_FRIENDS;
                                    break;
                                case LEADERBOARD_PAGE_DAY:
                                    source = MixPanelAnalytics.SourceScreen.LEADERBOARDS_DAY;
                                    break;
                                case LEADERBOARD_PAGE_WEEK:
                                    source = MixPanelAnalytics.SourceScreen.LEADERBOARDS_WEEK;
                                    break;
                                case LEADERBOARD_PAGE_MONTH:
                                    source = MixPanelAnalytics.SourceScreen.LEADERBOARDS_MONTH;
                                    break;
                            }

                            MixPanelAnalytics.eventInviteDone(mContext,
                                    source,
                                    recipients.size());
                        }
                    }
                }
            }
        }).build();
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        Window dialog_window = authDialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        authDialog.show();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Only detaches the page view; the page is rebuilt by instantiateItem if needed again.
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
