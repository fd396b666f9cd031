// Stand-in for the store's in-app billing service (bound with the action
// com.android.vending.billing.InAppBillingService.BIND); there is no store here.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a billing service that answers unpaid. It owns nothing until a test records a
 * purchase with {@link #recordPurchase(String, String)}; every SKU asked about gets the same
 * stand-in price; and a buy intent opens {@link BuyStandInActivity}, which ends the purchase as
 * cancelled by the user.
 */
public class BillingServiceStandIn extends Service {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public static final String PRICE = "$0.99";
    public static final long PRICE_AMOUNT_MICROS = 990000;
    public static final String PRICE_CURRENCY_CODE = "USD";

    private static final List<Purchase> sPurchases = new ArrayList<Purchase>();

    private static class Purchase {
        String sku;
        String type;
        String token;
        String orderId;
        long time;
    }

    /**
     * For tests only: records that the user owns {@code sku} of the given type ("inapp" or
     * "subs"), so that getPurchases returns it from then on. Nothing in the app calls this.
     */
    public static synchronized void recordPurchase(String sku, String type) {
        int n = sPurchases.size() + 1;
        Purchase purchase = new Purchase();
        purchase.sku = sku;
        purchase.type = type;
        purchase.token = "standin-token-" + n;
        purchase.orderId = "standin-order-" + n;
        purchase.time = System.currentTimeMillis();
        sPurchases.add(purchase);
    }

    /** For tests only: forgets every recorded purchase. */
    public static synchronized void clearPurchases() {
        sPurchases.clear();
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            // Every SKU gets the same fixed price here; the store returns each product's own
            // details and leaves out unknown SKUs.
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("productId", sku);
                        json.put("type", type);
                        json.put("price", PRICE);
                        json.put("price_amount_micros", PRICE_AMOUNT_MICROS);
                        json.put("price_currency_code", PRICE_CURRENCY_CODE);
                        json.put("title", sku);
                        json.put("description", "Stand-in product " + sku);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    details.add(json.toString());
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Always opens the cancelling activity, whatever the SKU; the store opens its own
            // purchase flow for it.
            Intent buy = new Intent(BillingServiceStandIn.this, BuyStandInActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putParcelable("BUY_INTENT", pendingIntent);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // The continuation token is ignored and every matching purchase comes in one answer;
            // the store may split results into pages.
            synchronized (BillingServiceStandIn.class) {
                for (Purchase purchase : sPurchases) {
                    if (!purchase.type.equals(type)) {
                        continue;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("orderId", purchase.orderId);
                        json.put("packageName", packageName);
                        json.put("productId", purchase.sku);
                        json.put("purchaseTime", purchase.time);
                        json.put("purchaseState", 0);
                        json.put("developerPayload", "");
                        json.put("purchaseToken", purchase.token);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    items.add(purchase.sku);
                    data.add(json.toString());
                    // There is no store key here to sign with, so the signature is empty.
                    signatures.add("");
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
