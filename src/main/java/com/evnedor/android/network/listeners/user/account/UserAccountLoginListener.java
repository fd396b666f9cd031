/*
 * Completes a login by storing the returned account id, user id, access token and expiry plus the
 * password given at construction. If a language pair is selected, it then starts a user-info
 * request, and it identifies the user to the analytics client.
 */
package com.evnedor.android.network.listeners.user.account;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.account.LoginResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserAccountLoginListener extends EasyRequestListener<LoginResponse>
{
	/**
	 * Password from the login form, saved on success since the response lacks it.
	 */
	String password;

	public UserAccountLoginListener(Context context, String password) 
	{
		super(context);
		this.password = password;
	}

	public void onSuccess(LoginResponse data) 
	{	
		UserInfo.setAccountId(getContext(), data.accountId);
		UserInfo.setId(getContext(), data.id);
		SettingsManager.setAuthorizationKey(getContext(), data.accessToken);
		UserInfo.setPassword(getContext(), password);
		SettingsManager.setKeyExpirationDate(getContext(), data.accessTokenExpiresAt);
		
		// A pair id of -1 means none is selected, so the info fetch is skipped until one exists.
		if (LanguagesManager.getCurrentLanguagePairId() != -1)
		{
			ApiManager.getUserApi().getInfo().execute();
		}
		
		EvneDorApplication.mixPanel.getPeople().identify(String.valueOf(data.id));
		EvneDorApplication.mixPanel.identify(String.valueOf(data.id));
		EvneDorApplication.mixPanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Failure leaves all stored account state untouched.
	 */
	public void onFailure(SpiceException spiceException) 
	{
		
	}
}
