/*
 * Wraps the Facebook session API to log the user in, import their profile into UserInfo, and post
 * a share for bonus days. authorize opens or reopens the active session with the birthday, publish
 * and email permissions and registers an FbListener. When the session opens, that listener imports
 * the profile through saveUserInformation once, guarded by the static facebookAuthorizationStarted
 * flag, and fires the caller's listener a single time. postRequest checks the session first; if it
 * is not open, it authorizes and calls itself again on success before sending the POST.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.R;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.inner.Init;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.preferences.SettingsManager;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FbHelper {
    public static final String NETWORK_TAG = "fb";
    /**
     * Shared across all calls. It is set when a profile import starts and cleared only when the
     * profile request reports an error, which keeps repeated session callbacks from importing
     * twice.
     */
    public static boolean facebookAuthorizationStarted = false;

    /**
     * Posts the share text with its link and a localized picture URL to the user's photos edge;
     * the listener is called only after a successful post.
     */
    public static void shareAppForBonusDays(Activity activity, ShareFinishedListener listener) {
        Bundle params = new Bundle();
        params.putString("message", Assistant.getAppShareForBonusDaysTextWithLink(activity));
        params.putString("url", Init.getLocalizedSharingPictureUrl());

        postRequest(activity, listener, "me/photos", params);
    }

    private static void postRequest(final Activity activity, final ShareFinishedListener listener, final String endPoint, final Bundle postParams) {
        Session session = Session.getActiveSession();
        // An unopened session triggers authorization and then a retry from the start.
        // Authorization errors are ignored, so in that case the listener is never called.
        if (session.getState() != SessionState.OPENED) {
            authorize(activity, new GenericListener() {
                @Override
                public void onError() {}

                @Override
                public void onSuccess(Object expectedData) {
                    postRequest(activity, listener, endPoint, postParams);
                }
            });

            return;
        }

        // Indeterminate progress dialog, dismissed once a non-null response arrives; any exception
        // from dismiss is swallowed.
        final MaterialDialog progress = new MaterialDialog.Builder(activity).content(R.string.loading).progress(true, 0).show();
        Request.Callback shareCallback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if(null == response) {
                    Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {progress.dismiss();} catch (Exception e) {}
                }

                GraphObject graphObject = response.getGraphObject();

                // A response without a graph object or inner JSON is reported as a connection
                // error, and the listener is not called.
                if (graphObject == null) {
                    Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject graphResponse = graphObject.getInnerJSONObject();
                if (graphResponse == null) {
                    Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // A missing id field is only logged; success depends solely on the response
                    // carrying no error.
                    try {
                        graphResponse.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FacebookRequestError error = response.getError();
                    if (error == null) {
                        listener.onShareFinished(activity);
                    }
                }
            }
        };

        // The POST runs on a RequestAsyncTask, so this method returns before the callback fires.
        Request request = new Request(session, endPoint, postParams, HttpMethod.POST, shareCallback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }


    private static void saveUserInformation(final Session session, final Activity activity) {
        // Requests the user's profile fields and stores each one into UserInfo in its own try
        // block, so one missing or malformed field does not stop the others.
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // Results are applied only if this session is still the active one and a user came
                // back.
                if (session == Session.getActiveSession() && user != null) {
                    try {
                        if (user.getInnerJSONObject().getString("gender") != null) {
                            String sex = user.getInnerJSONObject().getString("gender");
                            // Any gender value other than male is stored as false.
                            boolean gender = sex.equals("male") ? true : false;
                            UserInfo.setGender(activity, gender);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (user.getBirthday() != null && !user.getBirthday().equals("")) {
                            String bDate = user.getBirthday();
                            // The birthday is parsed in month/day/year form and stored as epoch
                            // milliseconds; an unparsable string is only logged.
                            DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                            Date date = df.parse(bDate);
                            UserInfo.setBirthday(activity, date.getTime());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (user.getInnerJSONObject().getString("email") != null) {
                            String email = user.getInnerJSONObject().getString("email");
                            UserInfo.setEmail(activity, email);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Needs a location object with a name. A missing one throws JSONException,
                        // which is logged, and an empty name is not stored.
                        String city = user.getInnerJSONObject().getJSONObject("location").getString("name");

                        if (!city.equals("")) {
                            UserInfo.setCity(activity, city);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (user.getInnerJSONObject().has("picture")) {
                            JSONObject picture = user.getInnerJSONObject().getJSONObject("picture");
                            JSONObject pictureData = picture.getJSONObject("data");
                            boolean picDefault = pictureData.getBoolean("is_silhouette");

                            // The profile picture is fetched only if it is not the default
                            // silhouette and no user picture path is stored yet; the path is saved
                            // after the download task finishes.
                            if (!picDefault) {
                                    String userpicUrl = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
                                    String userPicPath = UserInfo.getUserPic(activity);

                                    if (userPicPath.equals("")) {
                                        final String fileName = "fb_" + user.getId() + ".jpg";
                                        // The local path is the app directory, then app_images,
                                        // then fb_ plus the user id with a jpg extension.
                                        final String picPath = Init.APP_DIR + "/" + "app_images/" + fileName;
                                        new GetPicture(userpicUrl, fileName) {
                                            @Override
                                            protected void onPostExecute(Void voids) {
                                                UserInfo.setUserPic(activity, picPath);
                                            }
                                        }.execute();
                                    }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // These run even when some fields above failed, and they mark the account as
                    // logged in through Facebook.
                    UserInfo.setFbId(activity, user.getId());
                    AuthManager.finishAuth(activity, AuthManager.AccountType.FACEBOOK);
                    UserInfo.setLoggedIn(activity);

                    UserInfo.setName(activity, user.getFirstName());
                    UserInfo.setSurname(activity, user.getLastName());
                }

                // An error clears the import flag, so the next session open can try the import
                // again.
                if (response.getError() != null) {
                    facebookAuthorizationStarted = false;
                }
            }
        });

        Bundle params = new Bundle();
        // Limits the response to the fields the callback above reads.
        params.putString("fields", "picture,birthday,first_name,last_name,gender,location,email");
        request.setParameters(params);
        request.executeAsync();
    }

    public static void authorize(Activity activity, GenericListener authorizationFinishedListener) {
        List<String> permissions = Arrays.asList("user_birthday", "publish_actions", "email");

        Session s = Session.getActiveSession();
        // A session that is neither opened nor closed is opened for publishing with the permission
        // list; any other session goes through openActiveSession with the login UI allowed.
        if (!s.isOpened() && !s.isClosed()) {
            Session.OpenRequest request = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(new FbListener(activity, authorizationFinishedListener));
            s.openForPublish(request);
        } else {
            Session.openActiveSession(activity, true, new FbListener(activity, authorizationFinishedListener));
        }
    }

    /**
     * Authorizes with no caller listener, so an open session only triggers the profile import.
     */
    public static void authorize(Activity activity) {
        authorize(activity, null);
    }

    /**
     * Session status callback used by both authorize paths; the session calls it on each state
     * change, so it can run several times.
     */
    public static class FbListener implements Session.StatusCallback {
        private Activity activity;
        private GenericListener authorizationFinishedListener;

        /**
         * Leaves the listener null, so only the profile import runs on open.
         */
        public FbListener(Activity act) {
            this.activity = act;
        }
        public FbListener(Activity act, GenericListener afl) {
            this.activity = act;
            this.authorizationFinishedListener = afl;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Profile import runs only on the first open while not already authorized in settings.
            if (state.isOpened() && !SettingsManager.isFacebookAuthorised(this.activity) && !facebookAuthorizationStarted)
            {
                // Flips to true; saveUserInformation sets it back to false if the profile request fails.
                facebookAuthorizationStarted = !facebookAuthorizationStarted;
                saveUserInformation(session, this.activity);
            }

            // The listener is cleared before it is called, so later opened-state callbacks do not
            // notify it again.
            if (state.isOpened() && authorizationFinishedListener != null) {
                GenericListener listener = authorizationFinishedListener;
                authorizationFinishedListener = null;
                listener.onSuccess(null);
            }
        }
    }
}
