package com.evnedor.android.sync.events.user;

import com.evnedor.android.sync.events.EventData;

/**
 * Payload with no fields; the event kind alone signals a subscription change.
 */
public class EventUserSubscriptionChanged extends EventData {}
