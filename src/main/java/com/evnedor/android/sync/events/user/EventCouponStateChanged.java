/*
 * Payload of a coupon's new state, with its campaign coupon id and event id.
 */
package com.evnedor.android.sync.events.user;

import com.evnedor.android.sync.events.EventData;

public class EventCouponStateChanged extends EventData {
    public int couponForCouponCampaignId;
    public int eventId;
    public String state;
}
