/*
 * Subscription info payload for one application: a nested SubscriptionInfo with type and expiresAt
 * strings, plus the Unlock list.
 */
package com.evnedor.android.network.models.user.subscription;

import com.evnedor.android.subscription.Unlock;

import java.util.List;

public class UserSubscriptionInfoResponse {
	public int applicationId;
	public SubscriptionInfo subscription;
	public List<Unlock> unlocks;

	public class SubscriptionInfo {
		public String type;
		public String expiresAt;
	}
}
