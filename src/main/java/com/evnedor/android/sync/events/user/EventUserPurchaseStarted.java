/*
 * Payload giving, as text, the purchase type of a started purchase.
 */
package com.evnedor.android.sync.events.user;

import com.evnedor.android.sync.events.EventData;

public class EventUserPurchaseStarted extends EventData {
    public String purchaseType;
}
