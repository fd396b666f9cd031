/*
 * Event holding one long id in a public, mutable field.
 */
package com.evnedor.android.eventbus;

public class TomorrowWordRemovedEvent {
    public long wordPairId;

    public TomorrowWordRemovedEvent(long wordPairId) {
        this.wordPairId = wordPairId;
    }
}
