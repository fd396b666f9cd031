package com.evnedor.android.inner;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Which social networks and offers the app shows, decided by the device locale.
 */
public class LocalizationManager {

    /**
     * Languages of the countries where VK is used and where the coupon partners are.
     */
    private static final List<String> RUSSIAN_SPEAKING = Arrays.asList("ru", "uk", "be", "kk");

    /**
     * Facebook cannot be reached from mainland China.
     */
    public static boolean shouldHideFacebook() {
        // getCountry is upper case, or empty when the locale names no country; in that case
        // Facebook shows.
        return "CN".equals(getDeviceLocale().getCountry());
    }

    /**
     * VK and coupons follow the same rule: shown only for the languages listed above.
     */
    public static boolean shouldHideVk() {
        return !isRussianSpeaking();
    }

    public static boolean shouldHideCoupons() {
        return !isRussianSpeaking();
    }

    /**
     * The locale the device is set to, whatever locale the app's own resources use.
     */
    public static Locale getDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static String getDeviceLocaleLanguage() {
        return getDeviceLocale().getLanguage();
    }

    private static boolean isRussianSpeaking() {
        // getLanguage is lower case, so the list entries must be lower case too.
        return RUSSIAN_SPEAKING.contains(getDeviceLocaleLanguage());
    }
}
