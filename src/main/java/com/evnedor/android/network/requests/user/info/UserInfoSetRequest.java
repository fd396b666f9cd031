/*
 * Uploads the locally stored profile to the server. The constructor turns the given currency into
 * a fixed JSON string once. At call time, executeRequest reads every other field from UserInfo and
 * passes them, with the device's ANDROID_ID, to userInfoSet.
 */
package com.evnedor.android.network.requests.user.info;

import android.content.Context;
import android.provider.Settings;

import com.evnedor.android.account.UserInfo;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the locally stored user info to the server
 */
public class UserInfoSetRequest extends EasyApiRequest<Void> {



    /**
     * Holds JSON text of the form {"android":{"currency":...,"country":""}}, not the bare
     * currency, and stays null if building it throws JSONException.
     */
    String currency;
    public UserInfoSetRequest(Context c, String currency) {
        super(c);
        JSONObject times = new JSONObject();
        try {
            times.put("currency", currency);
            times.put("country", "");
            this.currency = new JSONObject().put("android", times).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ApiResponse<Void> executeRequest() {
        Context c = getContext();
        String firstname = UserInfo.getName(c);
        String lastname = UserInfo.getSurname(c);
        String username = UserInfo.getUsername(c);
        String email = UserInfo.getEmail(c);
        // Every non-digit is stripped, so "+7 (912) 345-67-89" is sent as "79123456789".
        String phone = UserInfo.getPhone(c).replaceAll("[^\\d]", "");
        // A true gender flag maps to "male" and false to "female"; no other value can be sent.
        String gender = ((UserInfo.getGender(c)) ? "male" : "female");
        String birthday = Assistant.getDateAsDashedString(UserInfo.getBirthday(c));
        String city = UserInfo.getCity(c);
        String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return getService().userInfoSet(key, firstname, lastname, username, email, phone, gender, birthday, city, currency, deviceId);
    }

}
