/*
 * Marks the app installation as registered after the server accepts it. It writes a boolean flag
 * to the "sessions_info" preferences and then saves the server-assigned application id through
 * SettingsManager.
 */
package com.evnedor.android.network.listeners.user.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.application.UserApplicationRegisterResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserApplicationRegisterListener extends EasyRequestListener<UserApplicationRegisterResponse>
{
	public UserApplicationRegisterListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(UserApplicationRegisterResponse data) 
	{
		// MODE_MULTI_PROCESS lets other processes of the app reread this file instead of a stale
		// cached copy.
		SharedPreferences prefs = getContext().getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_registered", true);
        // commit writes synchronously, so the flag is on disk before the id is saved.
        editor.commit();
        SettingsManager.setApplicationId(getContext(), data.id);
	}

	@Override
	public void onFailure(SpiceException spiceException) 
	{
		
	}

}
