/*
 * Shares one Otto Bus, built at class load; get() always returns it.
 */
package com.evnedor.android.eventbus;

import com.squareup.otto.Bus;

public final class EventBus {
    public static Bus get() {
        return BUS;
    }

    private EventBus() {
    }

    private static final Bus BUS = new Bus();
}
