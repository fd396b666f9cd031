/*
 * Immutable event whose only data is a word id fixed at construction.
 */
package com.evnedor.android.eventbus;

public class BrainBoostWordStatusChangedEvent {
    public final long wordId;

    public BrainBoostWordStatusChangedEvent(long wordId) {
        this.wordId = wordId;
    }
}
