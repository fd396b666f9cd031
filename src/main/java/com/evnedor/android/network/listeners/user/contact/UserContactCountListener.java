/*
 * Saves the contact count from the server response into UserInfo as the friends count; on failure
 * the stored count keeps its previous value.
 */
package com.evnedor.android.network.listeners.user.contact;

import android.content.Context;

import com.evnedor.android.account.UserInfo;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.contact.UserContactCountResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserContactCountListener extends EasyRequestListener<UserContactCountResponse>
{
	public UserContactCountListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(UserContactCountResponse data) 
	{
		UserInfo.setFriendsCount(getContext(), data.amount);
	}

	@Override
	public void onFailure(SpiceException spiceException) {}

}
