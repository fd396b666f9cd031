/*
 * Posts one tweet with an attached image through twitter4j. It uses the app's consumer key and
 * secret from TwitterAuth and the user's access token and secret from SettingsManager. Afterwards
 * it dismisses the caller's progress dialog and notifies the listener only when the post
 * succeeded.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.preferences.SettingsManager;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

class UpdateStatusWithMedia extends AsyncTask<Void, Void, Boolean> {
    Activity activity;
    String message;
    File picture;
    ShareFinishedListener listener;
    MaterialDialog progress;

    public UpdateStatusWithMedia(String message, File picture, ShareFinishedListener listener, MaterialDialog progress, Activity activity) {
        this.message = message;
        this.picture = picture;
        this.activity = activity;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Credentials are read when the task runs, so a token saved by a sign-in that just
        // finished is picked up.
        ConfigurationBuilder cb = new ConfigurationBuilder();

        cb.setDebugEnabled(true)
                .setOAuthConsumerKey(TwitterAuth.CONSUMER_KEY)
                .setOAuthConsumerSecret(TwitterAuth.CONSUMER_SECRET)
                .setOAuthAccessToken(SettingsManager.getTwitterUserKey(activity))
                .setOAuthAccessTokenSecret(SettingsManager.getTwitterUserSecret(activity));

        TwitterFactory tf = new TwitterFactory(cb.build());
        Twitter twitter = tf.getInstance();

        StatusUpdate status = new StatusUpdate(message);
        status.setMedia(picture);

        // A TwitterException prints its trace and yields false, so the listener is not called.
        try {
            twitter.updateStatus(status);
        } catch (TwitterException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean iSuccess) {
        // The dialog is closed whatever the outcome.
        progress.dismiss();
        if (iSuccess) {
            listener.onShareFinished(activity);
        }
    }
}
