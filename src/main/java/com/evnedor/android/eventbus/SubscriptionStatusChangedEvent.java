/*
 * Event carrying a before and an after boolean; both fields are public and not final, so receivers
 * can overwrite them.
 */
package com.evnedor.android.eventbus;

/**
 * Event fired when user subscription status changed
 */
public class SubscriptionStatusChangedEvent {
    public boolean newSubscriptionStatus;
    public boolean oldSubscriptionStatus;

    /**
     * Arguments come old first, then new, the reverse of the field order.
     */
    public SubscriptionStatusChangedEvent(boolean oldSubscriptionStatus, boolean newSubscriptionStatus) {
        this.newSubscriptionStatus = newSubscriptionStatus;
        this.oldSubscriptionStatus = oldSubscriptionStatus;
    }
}
