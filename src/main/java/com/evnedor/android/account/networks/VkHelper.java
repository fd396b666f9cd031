/*
 * Shares the app's promo picture to the user's VK wall and fills the local profile from VK.
 * Without an access token it initializes VKSdk with a VkListener and starts authorization; on a
 * new token the listener saves the profile and calls back, which re-enters the share. With a token
 * it downloads the picture and uploads it as a wall photo. It then posts a message that attaches
 * the photo and a link, and reports success when VK returns a nonzero post_id. saveUserInformation
 * and saveCity write name, gender, birth date, avatar and city into the "account_info"
 * preferences.
 */
package com.evnedor.android.account.networks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.R;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.inner.Init;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.preferences.SettingsManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class VkHelper {
    public static final String NETWORK_TAG = "vk";

    /**
     * After a successful sign-in the callback calls this method again, which then takes the token
     * branch.
     */
    public static void shareAppForBonusDays(final Activity activity, final ShareFinishedListener listener) {
        //Если пользователь не авторизовался
        if (VKSdk.getAccessToken() == null) {
            // Arguments are the listener, the VK app id and the stored access token.
            VKSdk.initialize
                    (
                            new VkListener(activity, new AuthorizationFinishedListener() {
                                @Override
                                public void onAuthorizationFinished() {
                                    shareAppForBonusDays(activity, listener);
                                }
                            }),
                            "YOUR_VK_APP_ID",
                            SettingsManager.getVkAccessToken(activity));
            // Requests notify, wall, photos and email scopes; email arrives on the token and is
            // saved by VkListener.
            VKSdk.authorize("notify", "wall", "photos", "email");
        } else {

                /*Достали картинку и сохранили*/
            final MaterialDialog progress = new MaterialDialog.Builder(activity)
                    .content(R.string.loading)
                    .progress(true, 0).show();

            final String fileName = "ShareImage.jpg";
            final String picPath = Init.APP_DIR + "app_images//" + fileName;
            GetPicture getPicture = new GetPicture(Init.getLocalizedSharingPictureUrl(), fileName) {
                @Override
                protected void onPostExecute(Void jsonObject) {
                    /*Загрузили на вк (узнали id в вк)*/
                    try {
                        // Reads the picture that GetPicture just downloaded.
                        Bitmap sharePicture = BitmapFactory.decodeFile(picPath);
                        VKImageParameters parameters = VKImageParameters.jpgImage(0.9f);
                        VKUploadImage vkUploadImage = new VKUploadImage(sharePicture, parameters);
                        // Uploads to the current user's wall; the last argument is 0 for the group
                        // id.
                        VKRequest request = VKApi.uploadWallPhotoRequest(vkUploadImage, SettingsManager.getVkUserId(activity), 0);
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                super.onComplete(response);
                                try {
                                    // The upload reply's first photo id forms the attachment;
                                    // owner 1 with photo 2 gives "photo1_2".
                                    int postId = response.json.getJSONArray("response").getJSONObject(0).getInt("id");
                                    String image = "photo" + SettingsManager.getVkUserId(activity) + "_" + postId;
                                    VKParameters vkParameters = new VKParameters();
                                    vkParameters.put("message", Assistant.getAppShareForBonusDaysText(activity));
                                    // VK takes comma-separated attachments: the uploaded photo,
                                    // then the share link string.
                                    vkParameters.put("attachments", image + "," + activity.getResources().getString(R.string.share_link_vk));
                                    postOnWall(vkParameters, activity, listener, progress);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VKError error) {
                                // On upload error the progress dialog is dismissed.
                                super.onError(error);
                                try {
                                    progress.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        EasyAppStateManager.sendCrashlyticsReport(e, activity);
                    }
                }
            };
            getPicture.execute();
        }
    }

    /**
     * Passes no dialog, so the main overload creates its own.
     */
    private static void postOnWall(VKParameters vkParameters, Activity activity, ShareFinishedListener shareFinishedListener) {
        postOnWall(vkParameters, activity, shareFinishedListener, null);
    }

    /**
     * Reuses prd when given so one dialog spans upload and post; otherwise it shows a new one.
     */
    private static void postOnWall(final VKParameters vkParameters, final Activity activity, final ShareFinishedListener listener, MaterialDialog prd) {
        //Если пользователь не авторизовался
        if (VKSdk.getAccessToken() == null) {
            VKSdk.initialize
                    (
                            new VkListener(activity, new AuthorizationFinishedListener() {
                                @Override
                                public void onAuthorizationFinished() {
                                    // After sign-in it retries through the overload without a
                                    // dialog, so a fresh one is shown.
                                    postOnWall(vkParameters, activity, listener);
                                }
                            }),
                            "YOUR_VK_APP_ID",
                            SettingsManager.getVkAccessToken(activity));
            VKSdk.authorize("notify", "wall", "photos", "email");
        } else {
            final MaterialDialog progress;
            if (prd == null) {
                progress = new MaterialDialog.Builder(activity)
                        .content(R.string.loading)
                        .progress(true, 0).show();
            } else {
                progress = prd;
            }

            VKRequest req = VKApi.wall().post(vkParameters);
            req.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);

                    try {
                        progress.dismiss();
                    } catch (Exception e) {

                    }

                    try {
                        // A nonzero post_id in the reply counts as a successful share.
                        int postId = response.json.getJSONObject("response").getInt("post_id");
                        if (postId != 0) {
                            listener.onShareFinished(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    try {
                        progress.dismiss();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    super.attemptFailed(request, attemptNumber, totalAttempts);
                }
            });
        }
    }

    /**
     * Loads the current user's profile with photo, city, sex and birth date fields and saves it to
     * "account_info", then marks the account as logged in.
     */
    public static void saveUserInformation(final Activity activity) {
        VKParameters parameters = new VKParameters();
        parameters.put("fields", "photo_100,photo_400_orig,city,sex,bdate");
        VKRequest request = VKApi.users().get(parameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                SharedPreferences p = activity.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor pe = p.edit();
                // users.get returns a list; only the first entry, the signed-in user, is used.
                VKApiUserFull user = ((VKList<VKApiUserFull>) response.parsedModel).get(0);
                final long id = user.id;
                pe.putLong("vkNativeId", id);
                pe.putString("name", user.first_name);
                pe.putString("surname", user.last_name);

                // A sex of 0 leaves "gender" untouched; otherwise gender is true only for 2, so 1
                // stores false.
                if (user.sex != 0) {
                    pe.putBoolean("gender", (user.sex == 2)); //sex: 1 - женский, 2 - мужской
                }

                if (user.bdate != null) {
                    // "5.3.1990" parses to 5 March 1990 at local midnight and is stored as
                    // milliseconds; a string without a year throws ParseException, so no birth
                    // date is saved.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.M.yyyy");
                    try {
                        Date birthDate = dateFormat.parse(user.bdate);
                        pe.putLong("birth_date", birthDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The VK photo is downloaded only when no avatar path is stored; the callback
                // commits it through a separate editor.
                if (p.getString("userpic", "").equals("")) {
                    final String fileName = "vk_" + id + ".jpg";
                    final String picPath = Init.APP_DIR + "/app_images/" + fileName;
                    GetPicture getPicture = new GetPicture(user.photo_100, fileName) {
                        @Override
                        protected void onPostExecute(Void jsonObject) {
                            SharedPreferences.Editor peImageSet = activity.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).edit();
                            peImageSet.putString("userpic", picPath);
                            peImageSet.commit();
                        }
                    };
                    getPicture.execute();
                }

                // The city title needs a second request, which gets this editor and commits it
                // again once the title arrives.
                if (user.city != null) {
                    saveCity(user.city.id, pe, activity);
                }

                // Commits before the city request finishes, so "city" lands in a later commit.
                pe.commit();

                /*Профайл залогинился, надо сохранить это*/
                AuthManager.finishAuth(activity, AuthManager.AccountType.VK);
                UserInfo.setLoggedIn(activity);
            }
        });
    }

    /**
     * Resolves a VK city id to its title with database.getCitiesById, stores it in "city" and
     * commits the given editor.
     */
    public static void saveCity(long cityId, final SharedPreferences.Editor pe, final Activity activity) {
        VKRequest request = new VKRequest("database.getCitiesById", VKParameters.from("city_ids", cityId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    String city = response.json.getJSONArray("response").getJSONObject(0).getString("title");
                    pe.putString("city", city);
                    pe.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles VKSdk callbacks: on a new token it saves token, email and profile, then runs the
     * optional completion callback.
     */
    public static class VkListener extends VKSdkListener {
        private Activity activity;
        private AuthorizationFinishedListener authorizationFinishedListener;

        public VkListener(Activity ctx, AuthorizationFinishedListener authEndedListener) {
            this.activity = ctx;
            this.authorizationFinishedListener = authEndedListener;
        }

        public VkListener(Activity ctx) {
            this.activity = ctx;
        }

        @Override
        public void onCaptchaError(VKError captchaError) {
            // Shows VK's captcha dialog so the user can complete the pending request.
            new VKCaptchaDialog(captchaError).show();
        }

        /**
         * Expired tokens and denied access are ignored, so the completion callback does not run
         * and a pending share stops there.
         */
        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {}

        @Override
        public void onAccessDenied(VKError authorizationError) {}

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // Saves the token under the "vkNativeAccessToken" preference key.
            newToken.saveTokenToSharedPreferences(activity, "vkNativeAccessToken");

            if (newToken.email != null) {
                UserInfo.setEmail(activity, newToken.email);
            }
            // The profile request is asynchronous, so the callback below can run before the
            // profile is stored.
            VkHelper.saveUserInformation(activity);
            if (authorizationFinishedListener != null) {
                authorizationFinishedListener.onAuthorizationFinished();
            }
        }
    }
}
