/*
 * Stores the identity returned by a registration: account id, user id, access token and its
 * expiry, together with the password the caller passed in. Unlike login, it starts no follow-up
 * request and makes no analytics calls.
 */
package com.evnedor.android.network.listeners.user.account;

import android.content.Context;

import com.evnedor.android.account.UserInfo;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.account.RegisterResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserAccountRegisterListener extends EasyRequestListener<RegisterResponse>
{
	/**
	 * Kept from the constructor because the response does not return it.
	 */
	String password;
	
	public UserAccountRegisterListener(Context context, String password)
	{
		super(context);
		this.password = password;
	}

	@Override
	public void onSuccess(RegisterResponse data) 
	{
		UserInfo.setAccountId(getContext(), data.accountId);
		UserInfo.setId(getContext(), data.id);
		SettingsManager.setAuthorizationKey(getContext(), data.accessToken);
		UserInfo.setPassword(getContext(), password);
		SettingsManager.setKeyExpirationDate(getContext(), data.accessTokenExpiresAt);
	}

	/**
	 * A failed registration writes nothing.
	 */
	@Override
	public void onFailure(SpiceException spiceException) { }
}
