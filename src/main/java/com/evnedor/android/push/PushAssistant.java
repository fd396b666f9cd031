package com.evnedor.android.push;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.preferences.SettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with Google Cloud Messaging and passes the registration ID to the server.
 */
public class PushAssistant {

    private static final String TAG = "E10P";

    public static void gcmRegistration(final SpiceActivity activity) {
        if (checkPlayServices(activity)) {
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            String regid = getRegistrationId(activity);

            // Registration runs only when no ID is stored for the current app version.
            if (regid.isEmpty()) {
                registerInBackground(gcm, activity);
            }
        }
    }

    private static void registerInBackground(final GoogleCloudMessaging gcm, final SpiceActivity activity) {
        (new AsyncTask<GoogleCloudMessaging, Void, Void>() {

            @Override
            protected Void doInBackground(GoogleCloudMessaging... params) {
                String msg;
                GoogleCloudMessaging lGcm = params[0];
                try {
                    // The task is always started with the caller's instance; when that is null, a
                    // new one is taken from the activity.
                    if (lGcm == null) {
                        lGcm = GoogleCloudMessaging.getInstance(activity);
                    }
                    String regid = lGcm.register("YOUR_GCM_SENDER_ID");

                    msg = "Device registered, registration ID = " + regid;

                    // set application info - regId + app version
                    SettingsManager.setGcmInfo(activity, regid, Assistant.getAppVersionCode(activity));

                    // A nonzero application ID means the server already knows this install, so it
                    // is updated instead of registered again.
                    if(SettingsManager.getApplicationId(activity) != 0) {
                        // update the already registered application on the server
                        ApiManager.getUserApi().applicationUpdate().execute();
                    } else {
                        ApiManager.getUserApi().applicationRegister().execute();
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.i(TAG, msg);
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gcm);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no stored
     *         registration ID or the app version has changed since it was stored.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = SettingsManager.getGcmRegistrationId(context);
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // A stored registration ID is discarded when the app version has changed.
        int registeredVersion = SettingsManager.getGcmAppVersion(context);
        int currentVersion = Assistant.getAppVersionCode(context);
        // Any version difference, older or newer, forces a new registration.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, display the Play Services error dialog.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, EvneDorActivity.REQUEST_CODE_RESOLVE_ERR).show();
            } else {
                Log.i("E10", "This device is not supported.");
            }
            // Returns false in both the recoverable and unsupported cases, so registration is
            // skipped until a later call succeeds.
            return false;
        }
        return true;
    }
}
