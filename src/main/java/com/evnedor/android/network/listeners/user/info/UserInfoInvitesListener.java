/*
 * Stores the invite count from the server response in UserInfo; failures leave the previous count
 * in place.
 */
package com.evnedor.android.network.listeners.user.info;

import android.content.Context;

import com.evnedor.android.account.UserInfo;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.info.UserInfoInvitesResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class UserInfoInvitesListener extends EasyRequestListener<UserInfoInvitesResponse>
{
	public UserInfoInvitesListener(Context context)
	{
		super(context);
	}

	@Override
	public void onSuccess(UserInfoInvitesResponse data) 
	{	
		UserInfo.setInvitesCount(getContext(), data.amount);
	}

	@Override
	public void onFailure(SpiceException spiceException) {}

}
