/*
 * Builds the two coupon requests on the inherited ApiEndpoints state: list() gathers the user's
 * level, study-day number, approximate age and gender before queuing a listing request with its
 * own listener, and activate() packs contact details into one JSON string for an activation
 * request. Each method only stores the pending request and returns this, so the caller adds
 * listeners and then calls execute().
 */
package com.evnedor.android.network.api;

import android.content.SharedPreferences;

import com.evnedor.android.account.UserInfo;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.listeners.coupon.CouponListListener;
import com.evnedor.android.network.requests.coupon.CouponActivateRequest;
import com.evnedor.android.network.requests.coupon.CouponListRequest;
import com.evnedor.android.preferences.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for coupon API routes
 */
public class ApiCoupon extends ApiEndpoints {

    public ApiCoupon(ApiManager apiManager) {
        super(apiManager);
    }

    public ApiEndpoints list() {
        // When coupons are hidden the pending request is cleared, so a following execute() sends
        // nothing.
        if (LocalizationManager.shouldHideCoupons()) {
            setSpiceRequest(null);
        } else {
            int level = SettingsManager.getCurrentBaseListId(getContext());
            int days = Assistant.getStudyDayNumber(getContext());
            // These preferences are read only to test whether a gender entry exists at all; the
            // value itself comes through UserInfo.
            SharedPreferences prefs = getContext().getSharedPreferences("account_info", android.content.Context.MODE_MULTI_PROCESS);
            Integer age = null;
            final long birthday = UserInfo.getBirthday(getContext());
            // A zero birthday means none is stored and age stays null; a birthday 10,000 days ago
            // gives 864,000,000,000 ms, and dividing down to 365-day years yields 27.
            if (birthday != 0) {
                final long ageInMillis = System.currentTimeMillis() - birthday;
                age = (int) (ageInMillis / 1000 / 60 / 60 / 24 / 365);
            }
            String strGender = null;
            final boolean isGenderExists = prefs.contains("gender");
            // Gender is encoded as "1" for true and "2" for false, and stays null when it was
            // never saved.
            if (isGenderExists) {
                final boolean gender = UserInfo.getGender(getContext());
                if (gender) strGender = "1";
                else strGender = "2";
            }

            setSpiceRequest(new CouponListRequest(getContext(), LanguagesManager.getCurrentLanguagePairId(), days, level, age, strGender));
            setRequestListener(new CouponListListener(getContext()));
        }
        return this;
    }

    public ApiEndpoints activate(Coupon coupon, String userEmail, String userFirstName, String userLastName, String userPhoneNumber) {
        // If a put throws, the error is only logged and the request is still built from whichever
        // keys were added.
        JSONObject data = new JSONObject();
        try {
            data.put("userEmail", userEmail);
            data.put("userFirstName", userFirstName);
            data.put("userLastName", userLastName);
            data.put("userPhoneNumber", userPhoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setSpiceRequest(new CouponActivateRequest(getContext(), coupon, data.toString()));
        return this;
    }


}
