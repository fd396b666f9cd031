package com.evnedor.android.eventbus;

/**
 * Event fired when word selection has finished
 */
public class WordSelectionFinishedEvent {
}
