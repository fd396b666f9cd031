/*
 * Records, after a successful application update request, the current app version name as the last
 * version sent; a failure records nothing.
 */
package com.evnedor.android.network.listeners.user.application;

import android.content.Context;

import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserApplicationUpdateListener extends EasyRequestListener<Void>
{
	public UserApplicationUpdateListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(Void data) 
	{
		// The stored value is read from the running app, not from the response, which is Void.
		SettingsManager.setLastSentVersionId(getContext(), Assistant.getAppVersionName(getContext()));
	}

	@Override
	public void onFailure(SpiceException spiceException) {}

}
