/*
 * Runs in-app purchases through the Play billing service and stores local subscription state in
 * the "subscription_info" preferences. The click-listener factories turn a purchase type and an
 * offer flag into a product sku. On a click they log analytics, call EventManager.purchaseStarted,
 * request a buy intent and launch it with request code 1001, so the result comes back to the
 * activity's onActivityResult. Server changes (a reported purchase, a sharing bonus, a trial
 * extension) go through subscriptionUpdate on the user API. Trial extensions share
 * SubscriptionManager.mIsTrialExtensionBeingSent as an in-flight guard, which is set before the
 * request and cleared in both callbacks.
 */
package com.evnedor.android.subscription;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.eventbus.EventBus;
import com.evnedor.android.eventbus.SubscriptionStatusChangedEvent;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.intro.IntroActivity;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.EventManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for subscription and purchase actions that depend on Activities.
 * Also contains the non-changing, static sku data.
 */
public class SubscriptionHelper {

    /**
     * Keyed by numeric language id and filled once by the static block below; both lookups that
     * follow read only this map.
     */
    public static final HashMap<Integer, String> SKU_LANGUAGES_UNLOCKS_MAP = new HashMap<Integer, String>();

    // language id -> unlock sku
    static {
        SKU_LANGUAGES_UNLOCKS_MAP.put(2, "unlock_language_eng_gb");
        SKU_LANGUAGES_UNLOCKS_MAP.put(4, "unlock_language_spa_la");
        SKU_LANGUAGES_UNLOCKS_MAP.put(6, "unlock_language_ita");
        SKU_LANGUAGES_UNLOCKS_MAP.put(3, "unlock_language_deu");
        SKU_LANGUAGES_UNLOCKS_MAP.put(9, "unlock_language_por_br");
        SKU_LANGUAGES_UNLOCKS_MAP.put(1, "unlock_language_rus");
        SKU_LANGUAGES_UNLOCKS_MAP.put(5, "unlock_language_fra");
    }

    /**
     * Reverse lookup through Assistant.getKeyByValue; because intValue() is called on the returned
     * Integer, a null result for an unknown sku would throw NullPointerException.
     */
    public static int getLanguageId(String sku) {
        return Assistant.getKeyByValue(SKU_LANGUAGES_UNLOCKS_MAP, sku).intValue();
    }

    /**
     * Returns null for any id with no entry, for example 7.
     */
    public static String getLanguageSku(int i) {
        return SKU_LANGUAGES_UNLOCKS_MAP.get(i);
    }

    /**
     * Send a request to GooglePlay Market, asking for the details for a given SKU
     *
     * @param skuParam sku info, which subscription we'd like to get info about
     * @return response from GooglePlay
     * @throws RemoteException
     */
    public static Bundle getSkuBundle(String inAppPurchase, String skuParam, IInAppBillingService mService)
            throws RemoteException {
        // The billing service reads the requested skus from the "ITEM_ID_LIST" key, so the single
        // sku is wrapped in a one-element list.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(skuParam);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        // Uses billing API version 3, and inAppPurchase is passed straight through as the item
        // type ("inapp" or "subs"); the raw bundle is returned, so the caller must check its
        // RESPONSE_CODE.
        Bundle skuDetails =
                mService.getSkuDetails(3, EvneDorApplication.app.getPackageName(), inAppPurchase,
                        querySkus);
        return skuDetails;
    }

    /**
     * Requests a one-day trial extension from the server once the trial has ended,
     * at most once per day and only if no subscription was purchased.
     *
     * @param context
     */
    public static void incrementTrialDaysUsed(Context context) {
        // Users with a recorded purchase never receive trial extensions, so the method does
        // nothing for them.
        if (!hasPurchasedSubscription(context)) {
            // Last trial day is the first-launch date plus trialDaysCount - 1 days: with a 7-day
            // trial starting on day D, the last trial day is D+6 and an extension becomes possible
            // from D+7.
            int trialEndDateInt = Assistant.getDateAsInt(SettingsManager.getFirstLaunchDateInt(context),
                    Calendar.DATE, SubscriptionManager.getTrialDaysCount() - 1);

            // All three must hold: no request already in flight, today is later than the last
            // trial day, and no extension has succeeded today (that date is stored only in the
            // success callback, so a failed attempt can be retried the same day).
            if (!SubscriptionManager.mIsTrialExtensionBeingSent &&
                    trialEndDateInt < Assistant.getDateAsInt() &&
                    SettingsManager.getLastTrialExtensionSendingDate(context) != Assistant.getDateAsInt())
            {
                // Set before the asynchronous call so that a second call made before a callback
                // runs fails the first condition; addTrialExtensionDay's callbacks reset it.
                SubscriptionManager.mIsTrialExtensionBeingSent = true;
                addTrialExtensionDay(context);
            } else {
                return;
            }
        }
    }

    /**
     * Set the time, until when the subscription is considered active
     *
     * @param context
     * @param expirationTime
     */
    public static void setExpirationDate(Context context, int expirationTime) {
        // Same file name that setSubscriptionType writes to, so both values live in one
        // preferences file.
        SharedPreferences prefs = context.getSharedPreferences(
                "subscription_info",
                Context.MODE_MULTI_PROCESS
        );

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("expiration_time", expirationTime);
        if (expirationTime < Assistant.getDateAsInt()) {
        }
        // commit() writes synchronously, so the new expiration is stored before the status check
        // below runs.
        editor.commit();

        boolean currentSubStatus = SubscriptionManager.isSubscriptionActive(context);

        // A status-changed event is posted only when the subscription is now inactive; an active
        // result posts nothing. The context is registered on the bus only for the duration of the
        // post.
        if (!currentSubStatus) {
            EventBus.get().register(context);
            EventBus.get().post(new SubscriptionStatusChangedEvent(currentSubStatus, true));
            EventBus.get().unregister(context);
            return;
        }
    }

    /**
     * Set, which type of subscription we have
     *
     * @param context
     * @param subscriptionType
     */
    public static void setSubscriptionType(Context context, String subscriptionType) {
        SharedPreferences prefs = context.getSharedPreferences(
                "subscription_info",
                Context.MODE_MULTI_PROCESS
        );

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("subscription_type", subscriptionType);
        editor.commit();
    }

    /**
     * Stores the subscription type, resets the discount and cancellation flags
     * and reports the purchase to the server.
     *
     * @param prefs
     * @param sku
     * @param type    subscription type
     * @param subscriptionPurchaseDataJson purchase token
     */
    public static void addSubscription(SharedPreferences prefs, String sku, String type,
                                String subscriptionPurchaseDataJson) {
        // Writes into the preferences the caller supplies; the discount and cancelled-event flags
        // go back to false so they start fresh for the new subscription.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("subscription_type", type);
        editor.putBoolean("subscription_discount", false);
        editor.putBoolean("subscription_cancelled_event_sent", false);
        editor.commit();

        // send the data to the server
        System.out.println("E10S: AddSubscription sending");
        // The sku and purchase JSON are sent to the server only after the local commit; no
        // listener is attached, so the outcome is not reported back here.
        ApiManager.getUserApi().subscriptionUpdate(sku, subscriptionPurchaseDataJson).execute();
    }

    /**
     * Add one day to the subscription as Sharing bonus
     *
     * @param listener
     */
    public static void addSharingBonusDay(final GenericListener listener) {
        // Uses the fixed "sharing_en" sku; success or failure reaches the caller only through the
        // given listener.
        ApiManager.getUserApi().subscriptionUpdate("sharing_en").addListener(listener).execute();
    }

    public static void addTrialExtensionDay(final Context ctx) {
        ApiManager.getUserApi().subscriptionUpdate("trial_1_en").addListener(new GenericListener() {
            @Override
            public void onSuccess(Object result) {
                // Recording today's date here is what makes incrementTrialDaysUsed refuse another
                // request until the date changes.
                SettingsManager.setLastTrialExtensionSendingDate(ctx);
                SubscriptionManager.mIsTrialExtensionBeingSent = false;
            }

            @Override
            public void onError() {
                // On failure only the in-flight flag is cleared and no date is stored, so the next
                // call on the same day may try again.
                SubscriptionManager.mIsTrialExtensionBeingSent = false;
            }
        }).execute();
    }

    /**
     * A getter, reading if a subscription was purchased by the user ever in his life using this
     * device
     *
     * @param context
     * @return
     */
    public static boolean hasPurchasedSubscription(Context context) {
        return SettingsManager.hasPurchasedSubscription(context);
    }

    /**
     * Get the onClick listener for the call to purchase subscription from EvneDor
     * (Google PlayStore)
     *
     * @param activity the activity, used to access the PlayStore billing service
     * @return
     */
    public static View.OnClickListener getOnClickListenerForPurchase(
            final MixPanelAnalytics.SourceScreen from, final SpiceActivity activity,
            final SubscriptionManager.PurchaseType purchaseType, boolean isLimitedTimeOffer) {
        // Convenience overload that passes welcomeTransition as false.
        return getOnClickListenerForPurchase(from, activity, purchaseType, isLimitedTimeOffer,
                false);
    }

    public static View.OnClickListener getOnClickListenerForPurchase(
            final MixPanelAnalytics.SourceScreen from, final SpiceActivity activity,
            final SubscriptionManager.PurchaseType purchaseType, boolean isLimitedTimeOffer,
            boolean welcomeTransition) {
        String analItem = null;
        // Unlimited is bought as a one-time "inapp" product, so it goes to a separate listener;
        // the other types are subscriptions.
        if (purchaseType == SubscriptionManager.PurchaseType.UNLIMITED) {
            analItem = (isLimitedTimeOffer ? "Unlim subscription discount" : "Unlim subscription");
            return getOnClickListenerForUnlimitedPurchase(from, purchaseType, activity, analItem,
                    isLimitedTimeOffer, welcomeTransition);
        } else {
            String productSku = null;
            // MONTH_PREMIUM ignores the offer flag and reports the same analytics label as a
            // regular month.
            switch (purchaseType) {
                case MONTH:
                    productSku =
                            (isLimitedTimeOffer ? "android_en_ru_subscription_month_discount_2"
                                    : "android_en_ru_subscription_month_2");
                    analItem =
                            (isLimitedTimeOffer ? "Month subscription (sale)"
                                    : "Month subscription");
                    break;
                case YEAR:
                    productSku =
                            (isLimitedTimeOffer ? "android_subscription_year_discount"
                                    : "android_subscription_year_2");
                    analItem =
                            (isLimitedTimeOffer ? "Year subscription (sale)"
                                    : "Year subscription");
                    break;
                case MONTH_PREMIUM:
                    productSku = "android_month_premium";
                    analItem = "Month subscription";
                    break;
            }

            return getOnClickListenerForSubscriptionPurchase(from, purchaseType, isLimitedTimeOffer,
                    activity, productSku, analItem);
        }
    }

    /**
     * Builds a listener that requests a buy intent for the given subscription sku
     * and launches the purchase flow from there.
     *
     * @param from
     * @param purchaseType
     * @param activity
     * @param productSku
     * @param analItem
     * @return
     */
    private static View.OnClickListener getOnClickListenerForSubscriptionPurchase(
            final MixPanelAnalytics.SourceScreen from,
            final SubscriptionManager.PurchaseType purchaseType,
            final boolean isLimitedTimeOffer, final SpiceActivity activity, final String productSku,
            final String analItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both analytics calls run before anything touches billing, so a click is logged
                // even when the buy intent fails.
                MixPanelAnalytics.eventPurchaseClicked(v.getContext(), from, purchaseType,
                        isLimitedTimeOffer, null);

                Analytics.Purchase.clickedPurchaseSubscription(activity, analItem);

                try {
                    EventManager.purchaseStarted(productSku);
                    // Billing API version 3, item type "subs" and an empty developer payload.
                    Bundle buyIntentBundle = activity.getBillingService()
                            .getBuyIntent(3, activity.getPackageName(), productSku, "subs", "");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Response code 0 is the billing OK result; with any other code the click ends
                    // with nothing launched and no message shown.
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        // Request code 1001 identifies this purchase in the activity's result
                        // callback; the three zeros are the flag mask, flag values and extra
                        // flags.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private static View.OnClickListener getOnClickListenerForUnlimitedPurchase(
            final MixPanelAnalytics.SourceScreen from,
            final SubscriptionManager.PurchaseType purchaseType, final SpiceActivity activity,
            final String analItem, final boolean isLimitedTimeOffer,
            final boolean isWelcomeTransition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra welcome event is logged only when the listener was built for the
                // welcome transition.
                if (isWelcomeTransition) {
                    Analytics.event("Card welcome Sale clicked", activity);
                }
                MixPanelAnalytics.eventPurchaseClicked(v.getContext(), from, purchaseType,
                        isLimitedTimeOffer, null);
                Analytics.Purchase.clickedPurchaseSubscription(activity, analItem);
                // These two skus match the UNLIMITED case of getSubscriptionSku, so the two must
                // be changed together.
                String productSku = "android_subscription_unlimited";
                if (isLimitedTimeOffer) {
                    productSku = "android_subscription_unlimited_discount";
                }
                try {
                    EventManager.purchaseStarted(productSku);
                    Bundle buyIntentBundle = activity.getBillingService()
                            .getBuyIntent(3, activity.getPackageName(), productSku, "inapp", "");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Retrieve skuDetails for the given sku <br/>
     * Used to get prices for sales in EvneDor
     *
     * @param productSku
     * @return
     */
    static public JSONObject getSkuDetails(String productSku, Context context,
                                           IInAppBillingService mService)
            throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productSku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        // The item type is fixed to "inapp" here, unlike getSkuBundle, which takes the type as a
        // parameter.
        Bundle skuDetails =
                mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

        int response = skuDetails.getInt("RESPONSE_CODE");
        // Any non-zero response code skips parsing and returns null.
        if (response == 0) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            // Each DETAILS_LIST entry is a JSON string; the first one whose productId equals the
            // requested sku is returned. If none matches the result is null, and malformed JSON
            // throws JSONException to the caller.
            for (String thisResponse : responseList) {
                JSONObject obj = new JSONObject(thisResponse);
                String sku = obj.getString("productId");
                if (sku.equals(productSku)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Static getter for SKUProduct, based on the type of subscription
     */

    public static String getSubscriptionSku(SubscriptionManager.PurchaseType type, boolean limited) {
        // Types without a case, such as MONTH_PREMIUM, return this empty string. The sku strings
        // repeat those chosen in the click listeners, so the two places must stay in step.
        String sku = "";
        switch (type) {
            case MONTH:
                sku = (limited ? "android_en_ru_subscription_month_discount_2"
                                    : "android_en_ru_subscription_month_2");
                break;
            case YEAR:
                sku = (limited ? "android_subscription_year_discount"
                                    : "android_subscription_year_2");
                break;
            case UNLIMITED:
                sku = (limited ? "android_subscription_unlimited_discount"
                        : "android_subscription_unlimited");
                break;
        }
        return sku;
    }

    static public View.OnClickListener getOnClickListenerForMonthPremiumPurchase(
            final MixPanelAnalytics.SourceScreen from, final IntroActivity activity) {
        // Fixed to the month-premium sku with no offer, and logs analytics with the activity
        // rather than the clicked view's context.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MixPanelAnalytics.eventPurchaseClicked(activity, from,
                        SubscriptionManager.PurchaseType.MONTH_PREMIUM,
                        false, null);

                Analytics.Purchase.clickedPurchaseSubscription(activity, "Month subscription");

                String productSku = "android_month_premium";
                try {
                    EventManager.purchaseStarted(productSku);
                    // Same billing sequence as the subscription listener: version 3, "subs", empty
                    // payload, launched only on response code 0.
                    Bundle buyIntentBundle = activity.getBillingService()
                            .getBuyIntent(3, activity.getPackageName(), productSku, "subs", "");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
