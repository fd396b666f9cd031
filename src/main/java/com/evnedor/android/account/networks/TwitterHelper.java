/*
 * Shares the app to Twitter to earn bonus days: downloads the localized sharing picture, then
 * posts it with promotional text. Without stored Twitter credentials it first runs TwitterAuth,
 * and the post starts from its completion callback. Nothing happens when Assistant.networkCheck
 * reports no connection.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.inner.Init;
import com.evnedor.android.preferences.SettingsManager;

import java.io.File;

public class TwitterHelper {

    /**
     * The listener is handed to UpdateStatusWithMedia, which calls it only after the tweet is
     * posted.
     */
    public static void shareAppForBonusDays(final Activity activity, final ShareFinishedListener listener) {
        boolean isNetwork = Assistant.networkCheck(activity);
        if (isNetwork) {
            final String fileName = "ShareImage.jpg";
            // Path of the downloaded picture under app_images, passed as the media file for the
            // tweet.
            final String picPath = Init.APP_DIR + "app_images//" + fileName;
            // One dialog covers download, optional sign-in and posting; UpdateStatusWithMedia
            // dismisses it.
            final MaterialDialog progress = new MaterialDialog.Builder(activity)
                    .content(R.string.loading)
                    .progress(true, 0).show();

            GetPicture getPicture = new GetPicture(Init.getLocalizedSharingPictureUrl(), fileName) {
                @Override
                protected void onPostExecute(Void jsonObject) {
                    // An empty key or secret means no stored sign-in, so authorization runs before
                    // posting.
                    if (SettingsManager.getTwitterUserKey(activity).equals("") || SettingsManager.getTwitterUserSecret(activity).equals("")) {
                        TwitterAuth twitterAuth = new TwitterAuth(activity, new AuthorizationFinishedListener() {
                            @Override
                            public void onAuthorizationFinished() {
                                UpdateStatusWithMedia updateStatusWithMedia = new UpdateStatusWithMedia(Assistant.getAppShareForBonusDaysTwitterText(activity), new File(picPath), listener, progress, activity);
                                updateStatusWithMedia.execute();
                            }
                        });
                        // Runs on the thread pool rather than AsyncTask's default serial executor.
                        twitterAuth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        UpdateStatusWithMedia updateStatusWithMedia = new UpdateStatusWithMedia(Assistant.getAppShareForBonusDaysTwitterText(activity), new File(picPath), listener, progress, activity);
                        updateStatusWithMedia.execute();
                    }
                }
            };
            getPicture.execute();
        }
    }
}
