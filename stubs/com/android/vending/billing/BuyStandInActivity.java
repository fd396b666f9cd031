// Stand-in for the store's purchase screen behind the BUY_INTENT of BillingServiceStandIn; there is
// no store here, so every purchase ends cancelled.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in: finishes at once with RESULT_CANCELED and RESPONSE_CODE
 * {@link BillingServiceStandIn#BILLING_RESPONSE_RESULT_USER_CANCELED}.
 */
public class BuyStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", BillingServiceStandIn.BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
