/*
 * Runs a three-legged OAuth 1.0a sign-in with Twitter through the signpost library and stores the
 * resulting account in shared preferences. Executing the task fetches a request token and
 * authorization URL in the background, then shows an OAuthFragment that is handed this object.
 * saveCredentials then takes the callback URL, and the inner TwitterData task trades its verifier
 * for an access token. It reads the profile from verify_credentials and writes tokens, id, city,
 * name and possibly a downloaded avatar. Both stages share httpOauthProvider and
 * httpOauthConsumer, so saveCredentials must be called on the same instance after execute.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.account.AccountFragment;
import com.evnedor.android.account.OAuthFragment;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.inner.Init;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.preferences.SettingsManager;

import java.io.IOException;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth extends AsyncTask<Void, Void, Void> implements NetworkAuth {
    /**
     * Tag identifying this network; it is not used in the code of this class.
     */
    public static final String NETWORK_TAG = "twitter";
    /**
     * Preference key for the numeric Twitter user id read from the profile response.
     */
    public static final String TWITTER_ID = "twitterId";
    /**
     * Preference key for the OAuth access token written by TwitterData after the verifier is
     * exchanged.
     */
    public static final String TWITTER_USER_KEY = "twitterUserKey";
    public static final String TWITTER_USER_SECRET = "twitterUserSecret";
    /**
     * Given to retrieveRequestToken so that Twitter redirects here after login; that redirect URL
     * carries the oauth_verifier which saveCredentials reads.
     */
    private static final String CALLBACK_URL = "app://easy10-twitter";
    /**
     * Public so UpdateStatusWithMedia can configure twitter4j with the same app identity used for
     * signing here.
     */
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    private Activity mActivity;
    private SharedPreferences mPreferences;

    /**
     * Request-token, access-token and authorize endpoints, in that order; retrieveRequestToken
     * uses the first and returns a URL built on the third.
     */
    private OAuthProvider httpOauthProvider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
    /**
     * Holds the request token after the first stage and the access token after the second, so it
     * carries state between doInBackground and TwitterData.
     */
    private CommonsHttpOAuthConsumer httpOauthConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
            CONSUMER_SECRET);
    /**
     * Stays null until retrieveRequestToken succeeds; onPostExecute treats null as failure.
     */
    public String authUrl;
    private OAuthFragment mAuthFragment;
    private AccountFragment mAccountFragment;
    private MaterialDialog progress;
    public AuthorizationFinishedListener authorizationFinishedListener;

    /**
     * Leaves authorizationFinishedListener null, so onPostExecute and TwitterData skip the
     * completion callback.
     */
    public TwitterAuth(Activity activity, SharedPreferences preferences, AccountFragment accountFragment) {
        mActivity = activity;
        mPreferences = preferences;
        mAccountFragment = accountFragment;
    }

    public TwitterAuth(Activity activity, AuthorizationFinishedListener authEndedListener) {
        this.mActivity = activity;
        authorizationFinishedListener = authEndedListener;
        // Opens the same "account_info" preferences file that VkHelper writes its profile data to.
        this.mPreferences = activity.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built in onPreExecute because that runs on the UI thread; doInBackground
        // dismisses it on success, and onPostExecute dismisses it on an OAuth error.
        progress = new MaterialDialog.Builder(mActivity)
                .content(R.string.loading)
                .progress(true, 0).show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Obtains a request token, stores it in httpOauthConsumer and returns the authorize
            // URL carrying that token.
            authUrl = httpOauthProvider.retrieveRequestToken(httpOauthConsumer, CALLBACK_URL);
            // The fragment receives this object, which through NetworkAuth exposes getAuthUrl and
            // saveCredentials.
            mAuthFragment = new OAuthFragment(this);
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            mAuthFragment.show(ft, "authDialog");
            // The dialog is dismissed here only on the success path; a failed request leaves it
            // for onPostExecute.
            progress.dismiss();

        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthNotAuthorizedException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null authUrl means the request-token step threw; the dialog is closed and the listener
        // is still notified.
        if (authUrl == null) {
            progress.dismiss();
            if (authorizationFinishedListener != null) {
                authorizationFinishedListener.onAuthorizationFinished();
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public void saveCredentials(String url) {
        TwitterData twitterData = new TwitterData();
        twitterData.execute(url);
    }

    /**
     * Returns true after all writes succeed and false after any caught exception, though
     * onPostExecute does not check the value.
     */
    private class TwitterData extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String oauthVerifier = Uri.parse(params[0]).getQueryParameter("oauth_verifier");
            try {
                final SharedPreferences.Editor pe;
                // Swaps the request token held by httpOauthConsumer for the user's access token
                // and secret.
                httpOauthProvider.retrieveAccessToken(httpOauthConsumer, oauthVerifier);
                // Получаем токен доступа
                String token = httpOauthConsumer.getToken();
                // Получаем секрет токена доступа
                String tokenSecret = httpOauthConsumer.getTokenSecret();

                // This one editor is also captured by the avatar download callback, so its changes
                // are committed once here and again when the picture arrives.
                pe = mPreferences.edit();
                pe.putString(TWITTER_USER_KEY, token);
                pe.putString(TWITTER_USER_SECRET, tokenSecret);

                JSONObject response = requestUserInformation(token, tokenSecret);

                // getInt and getString throw JSONException on a missing field, which aborts before
                // any commit, so nothing from this attempt is written.
                final int twitterId = response.getInt("id");
                String name = response.getString("name");
                String userName = response.getString("screen_name");
                String location = response.getString("location");
                String picUrl = response.getString("profile_image_url");

                // Token, secret, id and screen name are bundled into one JSON string and passed to
                // SettingsManager after the commit.
                JSONObject extra = new JSONObject();
                extra.put("oauth_token_secret", tokenSecret);
                extra.put("user_id", twitterId);
                extra.put("screen_name", userName);
                extra.put("oauth_token", token);

                pe.putInt(TWITTER_ID, twitterId);
                pe.putString("city", location);

                // The name is written only if both stored name and surname are empty; an empty
                // display name falls back to screen_name, so name "" with screen_name "jdoe"
                // stores "jdoe".
                if (UserInfo.getName(mActivity).length() == 0 && UserInfo.getSurname(mActivity).length() == 0) { //Если пользователь еще не давал свое имя
                    if (name.length() != 0) {
                        pe.putString("name", name);
                    } else {
                        pe.putString("name", userName);
                    }
                }

                // Если юзер еще не установил фотку, то ставим ему твиттеровскую
                String userPicPath = mPreferences.getString("userpic", "");
                // An avatar is downloaded only when no "userpic" path is stored, so an existing
                // picture is never replaced.
                if (userPicPath.equals("")) {
                    // For id 12345 this gives "twitter_12345.jpg" under APP_DIR/app_images.
                    String picName = "twitter_" + Integer.toString(twitterId) + ".jpg";
                    final String userpicPath = Init.APP_DIR + "/app_images/" + picName;
                    // This callback runs after the download, usually after the commit below, so it
                    // adds "userpic" to the same editor and commits again.
                    new GetPicture(picUrl, picName) {
                        @Override
                        protected void onPostExecute(Void jsonObject) {
                            pe.putString("userpic", userpicPath);
                            commitChanges(pe, false);
                        }
                    }.execute();
                }

                // Commits tokens and profile immediately rather than waiting for the avatar
                // download.
                commitChanges(pe, true);
                SettingsManager.saveTwitterExtraAuthInfo(mActivity, extra.toString());
                AuthManager.finishAuth(mActivity, AuthManager.AccountType.TWITTER);
                UserInfo.setLoggedIn(mActivity);
                return true;
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthNotAuthorizedException e) {
                e.printStackTrace();
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Runs whether or not the save succeeded, refreshing the sliding menu name from
            // whatever is stored.
            if (mActivity instanceof EvneDorActivity) {
                ((EvneDorActivity) mActivity).getSlidingMenu().updateNameText();
            }

            if (authorizationFinishedListener != null) {
                authorizationFinishedListener.onAuthorizationFinished();
            }
        }

        /**
         * Commits synchronously, then dismisses the auth dialog; dismissal errors go to a
         * Crashlytics report instead of propagating. It can run twice, once from doInBackground
         * and once from the avatar callback.
         */
        private void commitChanges(SharedPreferences.Editor pe, boolean fetchData) {
            pe.commit();
            try {
                mAuthFragment.dismiss();
            } catch (Exception e) {
                EasyAppStateManager.sendCrashlyticsReport(e, mActivity);
            }
        }

        /**
         * Sends a signed GET to verify_credentials and parses the body as JSON;
         * BasicResponseHandler throws HttpResponseException, an IOException, for status codes of
         * 300 or above.
         */
        private JSONObject requestUserInformation(String token, String tokenSecret) throws OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException, JSONException, IOException {
            HttpGet httpGet = new HttpGet("https://api.twitter.com/1.1/account/verify_credentials.json");
            HttpParams params = new BasicHttpParams();
            // Turns off the Expect: 100-continue handshake for this request.
            HttpProtocolParams.setUseExpectContinue(params, false);
            httpGet.setParams(params);

            httpOauthConsumer.setTokenWithSecret(token, tokenSecret);
            // Adds the OAuth Authorization header using the access token set on the line above.
            httpOauthConsumer.sign(httpGet);
            DefaultHttpClient client = new DefaultHttpClient();

            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String body = client.execute(httpGet, responseHandler);

            return new JSONObject(body);
        }
    }
}
