/*
 * Plain holder for subscription state: an expiry string and three flags that start false.
 */
package com.evnedor.android.subscription;

public class Subscription {
	public String expiresAt;
	public boolean isPremium = false;
	public boolean isRecurrent = false;
	public boolean isUnlimited = false;
}
