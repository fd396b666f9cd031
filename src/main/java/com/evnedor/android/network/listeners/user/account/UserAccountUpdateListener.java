/*
 * Receives the result of an account update request but ignores it: both callbacks are empty, so
 * success and failure change no stored state.
 */
package com.evnedor.android.network.listeners.user.account;

import android.content.Context;

import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.account.UpdateResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserAccountUpdateListener extends EasyRequestListener<UpdateResponse>
{

	public UserAccountUpdateListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(UpdateResponse data) 
	{
		
	}

	@Override
	public void onFailure(SpiceException spiceException) 
	{
		
	}

}
