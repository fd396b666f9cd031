/*
 * Push reply payload: a long pushSyncedAt value and a completed flag.
 */
package com.evnedor.android.network.models.event;

public class PushResponse {
	public long pushSyncedAt;
	public boolean completed;
}
