/*
 * Signs the user in to the backend for each supported account type. The one-argument authorize
 * picks a type from the stored user ids. The typed overload reads that type's credentials. The
 * lower overloads make sure a user id exists, creating a temporary account first if needed, then
 * request a token and log in, or attach the account when the token request fails. SettingsManager
 * holds the networks whose sign-in is still pending: finishAuth adds one, the success wrapper
 * removes it, and finishFailedAuth retries them. Every network step is asynchronous, so results
 * arrive through GenericListener callbacks after these methods return.
 */
package com.evnedor.android.network.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.account.networks.GPlusHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.user.account.TokenResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.facebook.Session;

import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

    /**
     * Returns true when the key expires within the refresh window of now. Example: now = 1,000,000
     * s and expiry = 1,300,000 s gives 1,000,000 + 432,000 = 1,432,000 > 1,300,000, so a refresh
     * is needed. If the stored date cannot be parsed, the result stays false.
     */
    public static boolean isTokenRefreshNeeded(Activity activity) {
        final int CUSTOM_REFRESH_TREEHOLD = 432000; //5 days

        // get current timestamp in seconds
        int timestamp = (int)(System.currentTimeMillis() / 1000L);
        int expiration_timestamp = 0;

        boolean result = false;
        try {
            expiration_timestamp = Assistant.getTimestampSecondsFromDateTime(SettingsManager.getKeyExpirationDate(activity));
            result = (timestamp + CUSTOM_REFRESH_TREEHOLD > expiration_timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;

    }

    public static void refreshAuthTokenIfNeeded(Activity activity) {
        if (isTokenRefreshNeeded(activity)) {
            authorize(activity);
        }
    }

    /**
     * Records the network as still needing sign-in before authorizing, so a sign-in that fails can
     * later be retried by finishFailedAuth. Analytics are sent first. The source screen is ACCOUNT
     * only when the activity is an EvneDorActivity showing the account fragment.
     */
    public static void finishAuth(Activity activity, AccountType accountType) {
        SettingsManager.addAuthNeededNetwork(activity, accountType);
        Analytics.event("Register done", " " + FlurryAnalyticsEvents.getSourceStringForAccountType(accountType), activity);

        MixPanelAnalytics.SourceScreen sourceScreen = MixPanelAnalytics.SourceScreen.MAIN_SECTION;
        if (activity instanceof EvneDorActivity) {
            if (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT)
                sourceScreen = MixPanelAnalytics.SourceScreen.ACCOUNT;
        }

        MixPanelAnalytics.eventRegisterDone(activity, sourceScreen, accountType);

        authorize(activity, accountType);
    }

    /**
     * Retries pending networks one at a time, always taking the first entry. On success the
     * listener calls this method again. For VK, Twitter and Facebook the success wrapper removes
     * the finished entry before calling that listener, so the next call sees the following entry.
     * An error stops the chain, and an empty list does nothing.
     */
    public static void finishFailedAuth(Activity activity) {
        final Activity internalActivity = activity;
        GenericListener customAuthListener = new GenericListener() {
            @Override
            public void onSuccess(Object data) {
                finishFailedAuth(internalActivity);
            }

            @Override
            public void onError() {
            }
        };


        ArrayList<AccountType> unfinishedAuthorizations = SettingsManager.getAuthNeededNetworksList(activity);
        if (unfinishedAuthorizations.size() > 0) {
            AccountType accountType = unfinishedAuthorizations.get(0);
            authorize(activity, accountType,customAuthListener);
        }
    }

    /**
     * Calls authorize method which authorize user by its platform. Do not call this method
     * if you 100% know authorization type (calling {@link #authorize(android.app.Activity, com.evnedor.android.network.managers.AuthManager.AccountType)}
     * will cover this).
     */
    public static void authorize(Activity activity) {
        // Checks in a fixed priority: a VK id other than "0", then a non-empty Google+ id, a
        // non-zero Twitter id, a non-empty Facebook id, a logged-in email account, and finally the
        // temporary account.
        if (!UserInfo.getVkId(activity).equals("0")) {
            authorize(activity, AccountType.VK);
        } else if (!UserInfo.getGplusId(activity).equals("")) {
            authorize(activity, AccountType.GOOGLE);
        } else if (UserInfo.getTwitterId(activity) != 0) {
            authorize(activity, AccountType.TWITTER);
        } else if(!UserInfo.getFbId(activity).equals("")) {
            authorize(activity, AccountType.FACEBOOK);
        } else if(UserInfo.isLoggedIn(activity)) {
            authorize(activity, AccountType.EASY);
        } else {
            authorize(activity, AccountType.TEMP);
        }
    }

    public static void authorize(Activity activity, AccountType networkType) {
        authorize(activity, networkType, null);
    }

    /**
     * Dispatches on the account type. OK has no case here, so it does nothing. A missing VK,
     * Facebook or email token clears the logged-in flag and shows an error dialog instead of
     * calling the server.
     */
    public static void authorize(Activity activity, AccountType networkType, GenericListener customAuthListener) {
        switch (networkType) {
            case VK: {
                String login = UserInfo.getVkId(activity);
                String socialNetworkToken = SettingsManager.getVkAccessToken(activity).accessToken;
                if (socialNetworkToken == null || socialNetworkToken.isEmpty()) {
                    resetLoggedInState(activity);
                    break;
                }
            authorize(activity, login, socialNetworkToken, networkType, customAuthListener);
            break;
        }
        case TWITTER: {
            // The stored extra info is a JSON object. Its oauth_token_secret is sent as the
            // network token, and the whole JSON string goes along as extraAuthInfo. If the JSON
            // cannot be parsed, nothing is sent.
            String twitterExtraInfo = SettingsManager.getTwitterExtraAuthInfo(activity);
            try {
                String twitterSecretToken = new JSONObject(twitterExtraInfo).getString("oauth_token_secret");
                authorize(activity, Integer.toString(UserInfo.getTwitterId(activity)), twitterSecretToken, networkType, twitterExtraInfo,customAuthListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        case FACEBOOK: {
            String login = UserInfo.getFbId(activity);
            String socialNetworkToken = Session.getActiveSession().getAccessToken();
            if (socialNetworkToken == null || socialNetworkToken.isEmpty()) {
                resetLoggedInState(activity);
                break;
            }
            authorize(activity, login, socialNetworkToken, networkType,customAuthListener);
            break;
        }
        case GOOGLE: {
            // Google sign-in is delegated to a background task, which receives the caller's
            // listener directly.
            new GPlusHelper.GplusAuthorisationTask(activity, customAuthListener).execute(UserInfo.getGplusId(activity));

            break;
        }
        case EASY: {
            String login = UserInfo.getEmail(activity);
            String socialNetworkToken = UserInfo.getPassword(activity);
            if (socialNetworkToken == null || socialNetworkToken.isEmpty()) {
                resetLoggedInState(activity);
                break;
            }
            // The email and temporary paths pass the stored password as the password argument,
            // with passwordHashed true. They hand the caller's listener straight to the
            // eight-argument overload, skipping the wrapper, so no sync, subscription refresh or
            // pending-network removal follows them.
            authorize(activity, login, socialNetworkToken, null, networkType, null ,customAuthListener, true);
            break;
        }
        case TEMP: {
            String login = SettingsManager.getApplicationKey(activity);
            // No emptiness check here. A null password, together with the null network token,
            // makes the eight-argument overload do nothing.
            String socialNetworkToken = UserInfo.getPassword(activity);
            authorize(activity, login, socialNetworkToken, null, networkType, null, customAuthListener, true);
            break;

        }
    }

    }

    /**
     * Writes isLoggedIn=false with commit, so the write finishes before the dialog appears. The
     * dialog's OK button only dismisses it.
     */
    private static void resetLoggedInState(Activity activity) {
        // reset logged in state and warn
        SharedPreferences p = activity.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("isLoggedIn", false);
        editor.commit();

        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
        builder.setMessage(R.string.auth_error_try_again)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    public static void authorize(Activity activity, String login, String socialNetworkToken, AccountType networkType, GenericListener customAuthListener) {
        authorize(activity, login, socialNetworkToken, networkType, null, customAuthListener);
    }

    /**
     * Wraps the caller's listener. On success it starts an initial sync, requests fresh
     * subscription info and removes the network from the pending list. It then notifies the caller
     * and refreshes the account fragment and the menu name when the activity allows. On error it
     * shows a toast before notifying the caller. The password argument is null here, so a non-null
     * network token is required for anything to be sent.
     */
    public static void authorize(final Activity activity, final String login, final String socialNetworkToken, final AccountType networkType, final String extraAuthInfo, final GenericListener customAuthListener) {
        authorize(activity,login,null,socialNetworkToken,networkType,extraAuthInfo,new GenericListener() {
            @Override
            public void onSuccess(Object data) {
                SyncManager.fetch(activity, true);
                // call for update subscription info
                ApiManager.getUserApi().subscriptionInfo(activity).execute();

                SettingsManager.removeAuthNeededNetwork(activity, networkType);
                if (customAuthListener != null) {
                    customAuthListener.onSuccess(data);
                }
                if (activity instanceof EvneDorActivity) {
                    if (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.ACCOUNT) {
                        try {
                            ((EvneDorActivity) activity).getAccountFragment().dismissAuthorizationIndication();
                            ((EvneDorActivity) activity).getAccountFragment().isLoggedIn = true;
                            ((EvneDorActivity) activity).getAccountFragment().reinitialize();
                        } catch (Exception e) {
                            // Exceptions while refreshing the account fragment are reported rather
                            // than rethrown, so the menu name below is still updated.
                            EasyAppStateManager.sendCrashlyticsReport(e, activity);
                        }
                    }
                    ((EvneDorActivity) activity).getSlidingMenu().updateNameText();

                }
            }

            @Override
            public void onError() {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show();
                if (customAuthListener != null) {
                    customAuthListener.onError();
                }
            }
        },false);

    }

    public static void authorize(final Activity activity, final String login, final String password, final String socialNetworkToken, final AccountType networkType, final String extraAuthInfo, final GenericListener listener, final boolean passwordHashed) {
        // When both password and network token are null the method returns without a request, and
        // the listener is never called.
        if (password != null || socialNetworkToken != null) {
            // A user id of 0 means no backend account yet. A temporary account is created first,
            // then this same call is repeated. If creation fails the retry never happens and the
            // listener is not called.
            if (UserInfo.getId(activity) == 0) {
                createTempAccount(activity, new GenericListener() {

                    @Override
                    public void onSuccess(Object data) {
                        authorize(activity, login, password, socialNetworkToken, networkType, extraAuthInfo, listener, passwordHashed);
                    }

                    @Override
                    public void onError() {
                    }
                });
                return;
            }


            ApiManager.getUserApi().token(login, networkType, socialNetworkToken, extraAuthInfo).addListener(new GenericListener() {
                @Override
                public void onSuccess(Object data) {
                    TokenResponse token = (TokenResponse)data;
                    String socialToken = socialNetworkToken;
                    // For social sign-in, the network token is replaced by the password returned
                    // with the token. For password sign-in socialToken stays null.
                    if (socialNetworkToken != null)
                        socialToken = token.password;

                    ApiManager.getUserApi().login(login, networkType, token.authToken, password, socialToken, passwordHashed).addListener(listener).execute();
                }

                @Override
                public void onError() {
                    // A failed token request falls back to attaching this login to the current
                    // account, with the original, unreplaced credentials.
                    attachAccount(login, password, socialNetworkToken, networkType, listener, extraAuthInfo);
                }
            }).execute();
            return;
        }
    }

    public static void createAccount(String email, String authToken, String socialNetworkToken, AccountType networkType, final GenericListener listener ,String extraAuthInfo) {
        ApiManager.getUserApi().register(email, authToken, socialNetworkToken, networkType, extraAuthInfo).addListener( listener ).execute();
    }

    public static void attachAccount(final String email, final String password, final String socialNetworkToken, final AccountType networkType, final GenericListener listener ,String extraAuthInfo) {
        ApiManager.getUserApi().attach(email, password, socialNetworkToken, networkType, extraAuthInfo).addListener(listener).execute();
    }

    public static void createTempAccount(Activity activity) {
        createTempAccount(activity, null);
    }


    /**
     * Uses the stored application key as the login, generating one when the stored value is empty.
     */
    public static void createTempAccount(final Activity activity, final GenericListener customListener) {
        String app_id = SettingsManager.getApplicationKey(activity);
        if (app_id.equals(""))
            app_id = Assistant.generateAppUniqueKey(activity);

        // Masking with Long.MAX_VALUE clears the sign bit, so the password string never starts
        // with '-'. For example, -5 becomes Long.MAX_VALUE - 4.
        long tempPassword = new SecureRandom().nextLong() & Long.MAX_VALUE;

        AuthManager.createAccount(app_id, Long.toString(tempPassword), null, AccountType.TEMP, new GenericListener() {
            @Override
            public void onSuccess(Object data) {
                // After the account exists, registers the app if needed, then aliases and
                // identifies the new user id in MixPanel and records that the alias was sent. Only
                // then is the caller notified.
                if (!SettingsManager.isAppRegistered(activity)) {
                    System.out.println("E10S: CAT: should registerApp");
                    SyncManager.registerApp();
                }

                EvneDorApplication.mixPanel.alias(String.valueOf(UserInfo.getId(activity)), null);
                EvneDorApplication.mixPanel.identify(String.valueOf(UserInfo.getId(activity)));
                EvneDorApplication.mixPanel.getPeople().identify(String.valueOf(UserInfo.getId(activity)));
                EvneDorApplication.mixPanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
                SettingsManager.setHasSentCreateAlias(activity, true);

                if (customListener != null) {
                    customListener.onSuccess(data);
                }
            }

            @Override
            public void onError() {
                if (customListener != null) {
                   customListener.onError();
                }
            }
        }, null);
    }


    /**
     * Returns true only when the network is available and a user id already exists. When the id is
     * 0 it starts temporary account creation and returns false at once, without waiting for it. In
     * the registered case it also registers the app when the app_registered flag is unset.
     */
    public static boolean checkTempAccount(Activity activity) {
        if (Assistant.isNetworkAvailable(activity)) {
            SharedPreferences p = activity.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
            if (UserInfo.getId(activity) == 0) {
                EasyAppStateManager.log("E10S - should create temp");
                createTempAccount(activity);
                return false;
            } else {
                if (!p.getBoolean("app_registered", false)) {
                    EasyAppStateManager.log("E10S - should register app");
                    SyncManager.registerApp();

                }
                return true;
            }
        }
        return false;
    }

    public enum AccountType {
        VK,
        OK,
        FACEBOOK,
        TWITTER,
        GOOGLE,
        TEMP,
        EASY,;

        /**
         * Gives the lowercase server name for each constant. Every current constant has its own
         * case, so default is reached by none of them.
         */
        public String getAccountTypeString() {
            String resultString;
            switch (this) {
                case VK:
                    resultString = "vk";
                    break;
                case TWITTER:
                    resultString = "twitter";
                    break;
                case FACEBOOK:
                    resultString = "facebook";
                    break;
                case GOOGLE:
                    resultString = "google";
                    break;
                case EASY:
                    resultString = "easy";
                    break;
                case TEMP:
                    resultString = "temp";
                    break;
                case OK:
                    resultString = "ok";
                    break;
                default:
                    resultString = "temp";
            }
            return resultString;
        }

        /**
         * Inverse of getAccountTypeString. Each constant's string maps back to that constant, any
         * unknown string yields TEMP, and a null argument throws NullPointerException.
         */
        public static AccountType getAccountTypeFromString(String string) {
            AccountType resultEnum;
            resultEnum = (string.equals("vk")) ? VK : (
                            (string.equals("ok")) ? OK : (
                                    (string.equals("facebook")) ? FACEBOOK : (
                                            (string.equals("twitter")) ? TWITTER : (
                                                    (string.equals("google")) ? GOOGLE : (
                                                            (string.equals("temp")) ? TEMP : (
                                                                    (string.equals("easy")) ? EASY : TEMP)
                                                    )
                                            )
                                    )
                            )
            );

            return resultEnum;
        }
    }
}
