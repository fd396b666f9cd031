// Stand-in for the VK SDK's access token (pre-1.5 API); there is no VK service here.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: an access token that can be saved to and read back from the default shared
 * preferences under a key of the caller's choosing.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;
    public String email;

    public void saveTokenToSharedPreferences(Context ctx, String tokenKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("user_id", userId);
            json.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString(tokenKey, json.toString());
        editor.commit();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context ctx, String tokenKey) {
        String saved = PreferenceManager.getDefaultSharedPreferences(ctx).getString(tokenKey, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            VKAccessToken token = new VKAccessToken();
            token.accessToken = json.optString("access_token", null);
            token.userId = json.optString("user_id", null);
            token.email = json.optString("email", null);
            return token;
        } catch (JSONException e) {
            return null;
        }
    }
}
