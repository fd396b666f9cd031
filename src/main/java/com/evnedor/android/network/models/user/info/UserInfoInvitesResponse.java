/*
 * Data payload carrying a single invites amount for user info.
 */
package com.evnedor.android.network.models.user.info;

public class UserInfoInvitesResponse {
	public int amount;
}
