/*
 * Holds Google sign-in constants and a background task that passes a user name to
 * AuthManager.authorize with the Google account type and an optional listener.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.os.AsyncTask;

import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.managers.AuthManager;

public class GPlusHelper {
	public static final String NETWORK_TAG = "gp";

	public static final int REQUEST_CODE = 500;
	public static final int REQUEST_CODE_ACHIEVEMENTS = 501;

    public static void saveUserInformation(Activity activity) {
    }

    public static class GplusAuthorisationTask extends AsyncTask<String, Void, Void> {
        Activity activity;
        GenericListener customAuthListener;
        public GplusAuthorisationTask(Activity activity) {
            this.activity = activity;
        }
        /**
         * The listener is forwarded to AuthManager.authorize; the one-argument constructor leaves
         * it null.
         */
        public GplusAuthorisationTask(Activity activity, GenericListener listener) {
            this.activity = activity;
            this.customAuthListener = listener;
        }

        /**
         * The user name is the first parameter, so executing with no arguments throws
         * ArrayIndexOutOfBoundsException, and String.format turns a null name into the text null.
         */
        @Override
        protected Void doInBackground(String... params) {
            String userName = String.format("%1$s", params[0]);
            // No token is obtained; authorization goes on with an empty one
            String token = "";
            if (token != null)
            {
                AuthManager.authorize(this.activity, userName, token, AuthManager.AccountType.GOOGLE, this.customAuthListener);
            }

            return null;
        }
    }
}
