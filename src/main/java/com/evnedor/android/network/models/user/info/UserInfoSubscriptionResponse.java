/*
 * Subscription payload for an application and language pair, with expiry and flags.
 */
package com.evnedor.android.network.models.user.info;

public class UserInfoSubscriptionResponse {
	public int applicationId;
	public int languagePairId;
	public String expiresAt;
	public boolean isUnlimited;
	public boolean isRecurrent;
}
