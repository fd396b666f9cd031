/*
 * Reports app usage to Mixpanel and, for purchases and lap ends, also to Adjust. Public event
 * methods build a JSONObject of properties and hand it to the private event method. That method
 * first refreshes the user's people profile and the super properties from UserInfo,
 * SettingsManager and the cache layer, then tracks the event on the shared
 * EvneDorApplication.mixPanel instance. Counter methods call people increment directly, without
 * that refresh. Every method is static and dereferences EvneDorApplication.mixPanel, so that
 * instance must exist before any call.
 */
package com.evnedor.android.analytics;

import android.content.Context;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.SubscriptionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelAnalytics {

    /**
     * Project token returned by getToken.
     */
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    public static final String MIXPANEL_TOKEN_DEBUG = "YOUR_MIXPANEL_TOKEN_DEBUG";
    public static final String MIXPANEL_TOKEN_BACKUP = "YOUR_MIXPANEL_TOKEN_BACKUP";

    /**
     * Each event string is passed verbatim as the event name to track, so editing one text
     * produces a differently named event rather than renaming the old one.
     */
    public static final String EVENT_FIRST_LAUNCH = "First launch";

    public static final String EVENT_INTRO_CLICKED_DONE = "Intro clicked done";
    public static final String EVENT_CARD_LAP_END_CLICKED_FINISH = "Card Lap End clicked finish";
    public static final String EVENT_REGISTER_DONE = "Register done";
    public static final String EVENT_INTRO_COMPLETED = "Intro completed";
    public static final String EVENT_SHARE_DONE = "Share done";
    public static final String EVENT_PURCHASE_CLICKED = "Purchase clicked";
    public static final String EVENT_PURCHASE_DONE = "Purchase done";
    public static final String EVENT_INVITE_DONE = "Invite done";
    public static final String EVENT_COUPON_ACTIVATED = "Coupon activated";
    public static final String EVENT_MARKETING_ATTRIBUTION = "Marketing attribution";

    /**
     * Labels sent for source screens; getSourceScreenString maps each SourceScreen constant to
     * exactly one of these strings.
     */
    public static final String SOURCE_SCREEN_INTRO = "Intro";
    public static final String SOURCE_SCREEN_ACCOUNT = "Account";
    public static final java.lang.String SOURCE_SCREEN_WELCOME = "Welcome";
    public static final String SOURCE_SCREEN_POSTACH = "Postach";
    public static final String SOURCE_SCREEN_LINGVOPROFILE = "Lingvoprofile";
    public static final String SOURCE_SCREEN_SETTINGS = "Settings";
    public static final String SOURCE_SCREEN_ACCOUNT_MODAL = "Account modal";
    public static final String SOURCE_SCREEN_ACCOUNT_CARD = "Account card";
    public static final String SOURCE_SCREEN_EXPIRE = "Expire";
    public static final String SOURCE_SCREEN_EXPIRE_CARD = "Expire card";
    public static final String SOURCE_SCREEN_TOMORROW = "Tomorrow";
    public static final String SOURCE_SCREEN_NURTURE = "Nurture";
    public static final String SOURCE_SCREEN_LANDING = "Landing";
    public static final java.lang.String SOURCE_SCREEN_BRAIN_FILTER = "Brain Filter";
    public static final String SOURCE_SCREEN_MAIN_SECTION = "Main section";
    public static final String SOURCE_SCREEN_LEADERBOARD_FRIENDS = "Leaderboard friends";
    public static final String SOURCE_SCREEN_LEADERBOARDS_DAY = "Leaderboards Day";
    public static final String SOURCE_SCREEN_LEADERBOARDS_WEEK = "Leaderboards Week";
    public static final String SOURCE_SCREEN_LEADERBOARDS_MONTH = "Leaderboards Month";
    public final static String SOURCE_SCREEN_LEADERBOARDS  = "Leaderboards";
    public final static String SOURCE_SCREEN_COUPONS = "Coupons";
    public final static String SOURCE_SCREEN_LANGUAGES = "Languages";
    public final static String SOURCE_SCREEN_SUBSCRIPTION = "Subscription";

    /**
     * Every constant here needs a matching case in getSourceScreenString, otherwise its label
     * comes back as an empty string.
     */
    public static enum SourceScreen {
        INTRO, ACCOUNT, WELCOME, POSTACH, LINGVOPROFILE, SETTINGS, ACCOUNT_MODAL, ACCOUNT_CARD, EXPIRE, EXPIRE_CARD, TOMORROW, NURTURE, LANDING, BRAIN_FILTER, MAIN_SECTION, LEADERBOARD_FRIENDS, LEADERBOARDS_DAY, LEADERBOARDS_WEEK, LEADERBOARDS_MONTH, LEADERBOARDS, COUPONS, LANGUAGES, SUBSCRIPTION
    }

    /**
     * The persisted flag makes this a once-per-install event. Flushing right after tracking sends
     * the queued event immediately instead of waiting for the next batch. The flag is written only
     * after tracking, so if the process dies between the two steps, the event is sent again on the
     * next launch.
     */
    public static void firstLaunchIfNeeded(Context context) {
        if (!SettingsManager.analyticsFirstLaunchSent(context)) {
            event(context, EVENT_FIRST_LAUNCH);
            EvneDorApplication.mixPanel.flush();
            SettingsManager.setAnalyticsFirstLaunchSent(context);
        }
    }

    /**
     * Converts the enum to its report label through a plain switch; the label constants above are
     * the only return values besides the fallbacks.
     */
    public static String getSourceScreenString (SourceScreen sourceScreen) {
        if (sourceScreen == null) return SOURCE_SCREEN_LANGUAGES;

        switch (sourceScreen) {
            case INTRO: return SOURCE_SCREEN_INTRO;
            case ACCOUNT: return SOURCE_SCREEN_ACCOUNT;
            case WELCOME: return SOURCE_SCREEN_WELCOME;
            case POSTACH: return SOURCE_SCREEN_POSTACH;
            case LINGVOPROFILE: return SOURCE_SCREEN_LINGVOPROFILE;
            case SETTINGS: return SOURCE_SCREEN_SETTINGS;
            case ACCOUNT_MODAL: return SOURCE_SCREEN_ACCOUNT_MODAL;
            case ACCOUNT_CARD: return SOURCE_SCREEN_ACCOUNT_CARD;
            case EXPIRE: return SOURCE_SCREEN_EXPIRE;
            case EXPIRE_CARD: return SOURCE_SCREEN_EXPIRE_CARD;
            case TOMORROW: return SOURCE_SCREEN_TOMORROW;
            case NURTURE: return SOURCE_SCREEN_NURTURE;
            case LANDING: return SOURCE_SCREEN_LANDING;
            case BRAIN_FILTER: return SOURCE_SCREEN_BRAIN_FILTER;
            case MAIN_SECTION: return SOURCE_SCREEN_MAIN_SECTION;
            case LEADERBOARD_FRIENDS: return SOURCE_SCREEN_LEADERBOARD_FRIENDS;
            case LEADERBOARDS: return SOURCE_SCREEN_LEADERBOARDS;
            case LEADERBOARDS_DAY: return SOURCE_SCREEN_LEADERBOARDS_DAY;
            case LEADERBOARDS_MONTH: return SOURCE_SCREEN_LEADERBOARDS_MONTH;
            case LEADERBOARDS_WEEK: return SOURCE_SCREEN_LEADERBOARDS_WEEK;
            case COUPONS: return SOURCE_SCREEN_COUPONS;
            case SUBSCRIPTION: return SOURCE_SCREEN_SUBSCRIPTION;
            case LANGUAGES: return SOURCE_SCREEN_LANGUAGES;
        }

        // Reached only by a constant without a case; each of the 23 current constants has one.
        // Java also needs this return because it does not treat an enum switch as exhaustive.
        return "";
    }

    /**
     * Labels used for the "Purchase type" property. A null purchaseType throws
     * NullPointerException at the switch, and a type without a case yields "". eventPurchaseDone
     * compares this label with "Month premium", so changing that text changes which Adjust event a
     * purchase sends.
     */
    public static String getPurchaseTypeString (SubscriptionManager.PurchaseType purchaseType) {
        switch (purchaseType) {
            case MONTH: return "Month";
            case YEAR: return "Year";
            case UNLIMITED: return "Unlim";
            case UNLOCK: return "Unlock ";
            case EXPIRED: return "Expired";
            case RECURRENT_OLD: return "Recurrent (Old)";
            case TRIAL: return "Trial";
            case MONTH_PREMIUM: return "Month premium";
        }
        return "";
    }

    /**
     * Refreshes the profile and super properties before track, so each event carries values read
     * at the moment it is sent. A null properties object tracks the event with super properties
     * only.
     */
    private static void event (Context context, String event, JSONObject properties)
    {
        updateMixpanelData(context);
        EvneDorApplication.mixPanel.track(event, properties);

        String sendingText = event;
        if (properties != null)
            sendingText += " " + properties.toString();
    }

    /**
     * Convenience overload that tracks the event without extra properties.
     */
    public static void event (Context context, String event)
    {
        event(context, event, null);
    }

    /**
     * Adds one to a people counter directly; no event is tracked and the profile is not refreshed.
     */
    public static void incrementWordsAddedSearch ()
    {
        EvneDorApplication.mixPanel.getPeople().increment("Words added (search)", 1.0);
    }

    public static void incrementWordsAdded (int count)
    {
        // Adds count as given to the counter, so a count of 0 leaves the total unchanged.
        EvneDorApplication.mixPanel.getPeople().increment("Words added", count);
    }

    /**
     * Always bumps the total, then a per-mode counter for modes 1 to 4. For example, mode 3 adds 1
     * to "Tests completed" and 1 to "Tests completed (audition)". Any other mode only changes the
     * total.
     */
    public static void incrementTestsCompleted (int mode)
    {
        EvneDorApplication.mixPanel.getPeople().increment("Tests completed", 1.0);

        switch (mode) {
            case 1:
                EvneDorApplication.mixPanel.getPeople().increment("Tests completed (multiple choice)", 1.0);
                break;
            case 2:
                EvneDorApplication.mixPanel.getPeople().increment("Tests completed (constructor)", 1.0);
                break;
            case 3:
                EvneDorApplication.mixPanel.getPeople().increment("Tests completed (audition)", 1.0);
                break;
            case 4:
                EvneDorApplication.mixPanel.getPeople().increment("Tests completed (translation)", 1.0);
                break;
        }
    }

    /**
     * The counter is incremented before the properties are built. Because the JSONException catch
     * sits before the event call, the event is still tracked, with whatever keys were put before a
     * failure.
     */
    public static void eventCouponActivated (Context context, SourceScreen source, String vendor, int timeLeft, List<String> fields, int priority)
    {
        EvneDorApplication.mixPanel.getPeople().increment("Coupons activated count", 1.0);

        JSONObject properties = new JSONObject();
        try {
            properties.put("Vendor", vendor);
            properties.put("Campaign", timeLeft);
            properties.put("Fields", fields);
            properties.put("Priority", priority);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event(context, EVENT_COUPON_ACTIVATED, properties);
    }

    /**
     * Two counters move here: the local one in SettingsManager, which setSuperProperties later
     * sends as "Invite sessions", and the Mixpanel people counter. The event call sits inside the
     * try, so a JSON failure skips the event after both counters have already been bumped.
     */
    public static void eventInviteDone (Context context, SourceScreen source, int peopleCount)
    {
        SettingsManager.incrementInvitedTimes(context);
        EvneDorApplication.mixPanel.getPeople().increment("Invite sessions", 1.0);

        JSONObject properties = new JSONObject();
        try {
            properties.put("Number of people", peopleCount);
            event(context, EVENT_INVITE_DONE, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The properties object is empty, so this event carries only the registered super properties.
     */
    public static void eventIntroCompleted (Context context)
    {
        JSONObject properties = new JSONObject();
        event(context, EVENT_INTRO_COMPLETED, properties);
    }

    /**
     * Updates the local share count per network, the overall "Shared" counter, and one per-network
     * counter for the three listed sources. Any other source only raises the overall counter. The
     * event follows, carrying the network label from FlurryAnalyticsEvents.getSourceString.
     */
    public static void eventShareDone(Context context, SourceScreen source, FlurryAnalyticsEvents.Source socialNetwork)
    {
        SettingsManager.incrementSharedTimes(context, socialNetwork);
        EvneDorApplication.mixPanel.getPeople().increment("Shared", 1.0);

        switch (socialNetwork) {
            case SOURCE_VK:
                EvneDorApplication.mixPanel.getPeople().increment("Shared vk", 1.0);
                break;
            case SOURCE_FB:
                EvneDorApplication.mixPanel.getPeople().increment("Shared facebook", 1.0);
                break;
            case SOURCE_TT:
                EvneDorApplication.mixPanel.getPeople().increment("Shared twitter", 1.0);
                break;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put("Social network", FlurryAnalyticsEvents.getSourceString(socialNetwork));
            event(context, EVENT_SHARE_DONE, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static for the life of the process, starts as null, and each purchase click overwrites it
     * with that click's source.
     */
    private static SourceScreen lastPurchaseClickedSourceScreen = null;
    public static void eventPurchaseClicked(Context context, SourceScreen source, SubscriptionManager.PurchaseType purchaseType, boolean discount, String language)
    {
        JSONObject properties = new JSONObject();
        lastPurchaseClickedSourceScreen = source;

        try {
            // The language, when present, is appended to the label with no separator; for example,
            // YEAR with language "de" becomes "Yearde".
            properties.put("Purchase type", language == null ? getPurchaseTypeString(purchaseType) : getPurchaseTypeString(purchaseType) + language);
            properties.put("Discount", discount);

            event(context, EVENT_PURCHASE_CLICKED, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same "Purchase type" and "Discount" properties as the click event, tracks the
     * event, and flushes so the purchase is sent without waiting for a batch. It then sends one
     * Adjust event.
     */
    public static void eventPurchaseDone(Context context, SubscriptionManager.PurchaseType purchaseType, boolean discount, String language)
    {
        JSONObject properties = new JSONObject();

        try {
            properties.put("Purchase type", language == null ? getPurchaseTypeString(purchaseType) : getPurchaseTypeString(purchaseType) + language);
            properties.put("Discount", discount);

            event(context, EVENT_PURCHASE_DONE, properties);

            EvneDorApplication.mixPanel.flush();
            // The check uses the label without the language suffix. MONTH_PREMIUM selects the
            // month-premium Adjust event, and every other type, including one that maps to "",
            // selects the general purchase event.
            if (getPurchaseTypeString(purchaseType).equals("Month premium"))
                Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_MONTH_PREMIUM_TOKEN"));
            else
                Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_PURCHASE_TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends both a Mixpanel event with the "Scored maximum" flag and an Adjust event. If
     * the put throws, neither is sent.
     */
    public static void eventCardLapEndClickedFinish (Context context, boolean scoredMaximum)
    {
        JSONObject properties = new JSONObject();

        try {
            properties.put("Scored maximum", scoredMaximum);

            event(context, EVENT_CARD_LAP_END_CLICKED_FINISH, properties);

            Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_LAP_END_TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The account type is turned into a network label by
     * FlurryAnalyticsEvents.getSourceStringForAccountType and sent under "Social network".
     */
    public static void eventRegisterDone (Context context, SourceScreen source, AuthManager.AccountType accountType)
    {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Social network", FlurryAnalyticsEvents.getSourceStringForAccountType(accountType));
            event(context, EVENT_REGISTER_DONE, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from event before every track. It updates the people profile first and then the super
     * properties; both read the same local stores.
     */
    public static void updateMixpanelData(Context context) {
        setProfileInfo(context);
        setSuperProperties(context);
    }

    /**
     * A user id of 0 is treated as no account, so nothing on the profile changes. setOnce keeps
     * the first userId ever recorded, while the set calls overwrite on every refresh. Keys
     * starting with $ are Mixpanel's reserved profile fields, and $name joins first name and
     * surname with a single space.
     */
    public static void setProfileInfo (Context context)
    {
        MixpanelAPI mixpanel = EvneDorApplication.mixPanel;
        if (UserInfo.getId(context) != 0) {

            // Important user properties
            mixpanel.getPeople().setOnce("userId", UserInfo.getId(context));
            mixpanel.getPeople().set("$email", UserInfo.getEmail(context));
            mixpanel.getPeople().set("$phone", UserInfo.getPhone(context));
            mixpanel.getPeople().set("$name", UserInfo.getName(context) + " " + UserInfo.getSurname(context));
            mixpanel.getPeople().set("$first_name", UserInfo.getName(context));
            mixpanel.getPeople().set("$last_name", UserInfo.getSurname(context));

            // If gender is defined
            if (UserInfo.isGenderDefined(context))
                mixpanel.getPeople().set("Gender", UserInfo.getGender(context) ? "Male" : "Female");

            // User properties for segmentation
            mixpanel.getPeople().set("Account type", UserInfo.getAccountTypeList(context));
            mixpanel.getPeople().set("Device locale", LocalizationManager.getDeviceLocaleLanguage());
            mixpanel.getPeople().set("Day", Assistant.getStudyDayNumber(context));
            mixpanel.getPeople().set("Subscription type", SettingsManager.getAnalyticsSubscriptionType(context));
            mixpanel.getPeople().set("Friends", UserInfo.getFriendsCount(context));
            mixpanel.getPeople().set("Study languages", LanguagesManager.getStudyLanguagesList());
            mixpanel.getPeople().set("First launch date", Assistant.getDateTimeFromTimestamp(SettingsManager.getFirstLaunchDate(context)));

            // Any exception here, for example from a missing current language or cache layer,
            // abandons the rest of this block, so the native language, points and coupon lists may
            // stay at older values. Age is still set afterwards.
            try {
                mixpanel.getPeople().set("Native language", LanguagesManager.getCurrentTranslationLanguageStatic().uniqueCode);
                mixpanel.getPeople().set("Points scored", EvneDorApplication.getCacheLayer().getCirclesTotalScore());
                ArrayList<Coupon> coupons = EvneDorApplication.getCacheLayer().getCoupons();
                ArrayList<String> activatedCouponsList = new ArrayList<>();
                ArrayList<String> activatedCouponsVendorList = new ArrayList<>();
                ArrayList<String> availableCouponsList = new ArrayList<>();
                ArrayList<String> availableCouponsVendorList = new ArrayList<>();
                // A coupon counts as activated only when activated equals 1; every other value
                // counts as available. Title lists keep duplicates, while the vendor lists are
                // deduplicated in first-seen order. For example, A(vendor X, 1), B(X, 1) and C(Y,
                // 0) give activated names [A, B], activated vendors [X], available names [C] and
                // available vendors [Y].
                for (Coupon c : coupons) {
                    if (c.activated == 1) {
                        activatedCouponsList.add(c.parameters.title);
                        if (!activatedCouponsVendorList.contains(c.vendor))
                            activatedCouponsVendorList.add(c.vendor);
                    } else {
                        availableCouponsList.add(c.parameters.title);
                        if (!availableCouponsVendorList.contains(c.vendor))
                            availableCouponsVendorList.add(c.vendor);
                    }
                }
                mixpanel.getPeople().set("Coupons activated (name)", activatedCouponsList);
                mixpanel.getPeople().set("Coupons activated (vendor)", activatedCouponsVendorList);
                mixpanel.getPeople().set("Coupons available (name)", availableCouponsList);
                mixpanel.getPeople().set("Coupons available (vendor)", availableCouponsVendorList);
            } catch (Exception e) {
            }

            // An age of 0 means unknown and is not sent, so any age stored earlier on the profile
            // remains.
            int age = UserInfo.getAge(context);
            if (age != 0)
                mixpanel.getPeople().set("Age", age);
        }
    }

    /**
     * Runs on every event even when the user id is 0, in which case userId 0 is registered. "Time
     * of day" is the device's current hour, from 0 to 23.
     */
    public static void setSuperProperties (Context context)
    {
        MixpanelAPI mixpanel = EvneDorApplication.mixPanel;
        JSONObject properties = new JSONObject();

        try {
            properties.put("userId", UserInfo.getId(context));
            properties.put("Time of day", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

            if (UserInfo.isGenderDefined(context))
                properties.put("Gender", UserInfo.getGender(context) ? "Male" : "Female");

            properties.put("Device", Build.MANUFACTURER + " " + Build.MODEL);
            properties.put("Device locale", LocalizationManager.getDeviceLocaleLanguage());

            // The inner catch makes a failure here skip only the remaining language and points
            // keys; the outer properties are still collected and registered.
            try {
                properties.put("Study language", LanguagesManager.getCurrentOriginalLanguageStatic().uniqueCode);
                properties.put("Native language", LanguagesManager.getCurrentTranslationLanguageStatic().uniqueCode);
                properties.put("Points scored", EvneDorApplication.getCacheLayer().getCirclesTotalScore());
            } catch (Exception e) { }
            // Study day 0 is reported as 1, so the first day shows as day 1 and later days pass
            // through unchanged; for example, 0 gives 1 and 5 gives 5.
            if (Assistant.getStudyDayNumber(context) == 0)
                properties.put("Day", 1);
            else
                properties.put("Day", Assistant.getStudyDayNumber(context));
            properties.put("Account type", UserInfo.getAccountTypeList(context));
            properties.put("Subscription type", SettingsManager.getAnalyticsSubscriptionType(context));
            properties.put("Subscription discount", SettingsManager.getAnalyticsSubscriptionDiscount(context));
            properties.put("Shared", SettingsManager.getSharedTimes(context));
            properties.put("Invite sessions", SettingsManager.getInvitedTimes(context));
            properties.put("First launch date", Assistant.getDateTimeFromTimestamp(SettingsManager.getFirstLaunchDate(context)));
            int age = UserInfo.getAge(context);
            if (age != 0)
                properties.put("Age", age);

            // Registering adds or overwrites keys without clearing others. Gender or Age, when
            // skipped this time, therefore keep any value registered earlier.
            mixpanel.registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the main token, never the debug or backup value.
     */
    public static String getToken() {
        return MIXPANEL_TOKEN;
    }

}
