/*
 * Abstract share callback that carries an analytics source, set at construction and replaceable
 * later. Subclasses implement onShareFinished, which FbHelper calls with the activity after a
 * successful post.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;

import com.evnedor.android.analytics.FlurryAnalyticsEvents;

public abstract class ShareFinishedListener {
    private FlurryAnalyticsEvents.Source mSource;

    public ShareFinishedListener(FlurryAnalyticsEvents.Source source) {
        mSource = source;
    }
    public void setSource(FlurryAnalyticsEvents.Source source) {
        mSource = source;
    }
    public FlurryAnalyticsEvents.Source getSource() {
        return mSource;
    }
    public abstract void onShareFinished(Activity activity);
}
