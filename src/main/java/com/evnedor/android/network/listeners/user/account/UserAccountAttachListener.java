/*
 * Finishes attaching an account by saving the server's account id, user id, access token, its
 * expiry and the locally supplied password into the stored user and settings state. It then marks
 * user info as not yet sent, identifies the user to the analytics client under the numeric id as a
 * string and records that the alias was created.
 */
package com.evnedor.android.network.listeners.user.account;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.account.AttachResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserAccountAttachListener extends EasyRequestListener<AttachResponse>
{
	/**
	 * Password the caller sent with the request, kept because the response does not carry it.
	 */
	String password;
	
	public UserAccountAttachListener(Context context, String password)
	{
		super(context);
		this.password = password;
	}

	@Override
	public void onSuccess(AttachResponse data) 
	{
		UserInfo.setAccountId(getContext(), data.accountId);
		UserInfo.setId(getContext(), data.id);
		SettingsManager.setAuthorizationKey(getContext(), data.accessToken);
		UserInfo.setPassword(getContext(), password);
		SettingsManager.setKeyExpirationDate(getContext(), data.accessTokenExpiresAt);
		
		// Resetting this flag lets a later successful info upload (which sets it back to true)
		// mark the new account's profile as sent.
		SettingsManager.setUserInfoSent(getContext(), false);
		
        // Mixpanel distinct ids are always passed as strings
        EvneDorApplication.mixPanel.alias(String.valueOf(data.id), null);
        EvneDorApplication.mixPanel.identify(String.valueOf(data.id));
		EvneDorApplication.mixPanel.getPeople().identify(String.valueOf(data.id));
		EvneDorApplication.mixPanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
		
		// Set only after the alias and identify calls above have run.
		SettingsManager.setHasSentCreateAlias(getContext(), true);
	}

	@Override
	public void onFailure(SpiceException spiceException) 
	{
		System.out.println("ERROR");
	}
}
