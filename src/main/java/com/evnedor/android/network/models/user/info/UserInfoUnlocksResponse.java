/*
 * Unlocks payload for one application id: a Subscription object and a list of Unlock entries.
 */
package com.evnedor.android.network.models.user.info;

import com.evnedor.android.subscription.Subscription;
import com.evnedor.android.subscription.Unlock;

import java.util.List;

public class UserInfoUnlocksResponse {
	public int applicationId;
	public Subscription subscription;
	public List<Unlock> unlocks;
}
