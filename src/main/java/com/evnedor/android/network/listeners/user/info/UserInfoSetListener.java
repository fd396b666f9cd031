/*
 * Marks the user profile as sent after a successful upload, the flag that an account attach resets
 * to false.
 */
package com.evnedor.android.network.listeners.user.info;

import android.content.Context;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserInfoSetListener extends EasyRequestListener<Void>
{
	public UserInfoSetListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(Void data) 
	{
		// Nothing is written on failure, so the flag stays false and the info can be sent again.
		SettingsManager.setUserInfoSent(getContext(), true);
	}

	@Override
	public void onFailure(SpiceException spiceException) {}

}
