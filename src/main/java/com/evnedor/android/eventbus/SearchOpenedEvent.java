package com.evnedor.android.eventbus;

/**
 * Event is generated when search is opened
 */
public class SearchOpenedEvent {
}
