/*
 * Contract with two methods: supply an authorization URL and store a returned credential string.
 */
package com.evnedor.android.account.networks;

public interface NetworkAuth {
	public String getAuthUrl();
	public void saveCredentials(String credential);
}
