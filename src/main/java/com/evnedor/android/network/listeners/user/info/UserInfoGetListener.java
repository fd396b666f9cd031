/*
 * Copies a fetched user profile into the "account_info" preferences, then refreshes the account
 * screen and sliding menu of the hosting activity. Each text field is written only when non-empty,
 * so blank server values keep what was stored. A display name falls back to the email's local
 * part, and an avatar thumbnail is downloaded asynchronously and stored after the main commit.
 */
package com.evnedor.android.network.listeners.user.info;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.GetPicture;
import com.evnedor.android.inner.Init;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.user.info.UserInfoGetResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoGetListener extends EasyRequestListener<UserInfoGetResponse>
{
	/**
	 * Kept so the UI can be refreshed after the profile is saved.
	 */
	private Activity mActivity = null;
	
	public UserInfoGetListener(Activity activity)
	{
		super(activity);
		mActivity = activity;
	}

	@Override
	public void onSuccess(UserInfoGetResponse data) 
	{	
		System.out.println("E10S: UserInfoSuccess: " + data.firstname + " " + data.lastname);
		SharedPreferences prefs = getContext().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor editor = prefs.edit();
        
        if (data.username != null && data.username.length() != 0)
        {
        	editor.putString("username", data.username);
        }
        if (data.email != null && data.email.length() != 0)
        {
        	editor.putString("email", data.email);
        }
        if (data.phone != null && data.phone.length() != 0)
        {
        	editor.putString("phone", data.phone);
        }
        if (data.city != null && data.city.length() != 0)
        {
        	editor.putString("city", data.city);
        }

        if (data.gender != null && data.gender.length() != 0)
        {
        	// Any non-empty value other than "male", such as "female", is stored as false.
        	editor.putBoolean("gender", data.gender.equals("male"));
        }
        
        if (data.birthday != null && data.birthday.length() != 0)
        {
        	// If the dashed date cannot be parsed, birth_date is left unchanged.
        	try 
        	{
				editor.putLong("birth_date", Assistant.getDashedStringAsMilliseconds(data.birthday));
			} 
        	catch (ParseException e) 
			{
				e.printStackTrace();
			}
        }
		
		System.out.println("E10UIG: data: " + data.firstname + " " + data.lastname + " " + data.email);
		// Only null is checked inside, so firstname "" with lastname "Lee" stores name "" and
		// surname "Lee".
		if ((data.firstname != null && data.firstname.length() != 0) || (data.lastname != null && data.lastname.length() != 0))
		{
			if (data.firstname != null)
			{
				System.out.println("E10UIG: Setting name: " + data.firstname);
				editor.putString("name", data.firstname);
			}
			
			if (data.lastname != null)
			{
				editor.putString("surname", data.lastname);
				System.out.println("E10UIG: Setting surname: " + data.lastname);
			}
		}
		else if (data.email != null && data.email.length() != 0)
		{
			// For "ann@mail" this yields "ann"; an email of just "@" splits to an empty array, so
			// no name is written.
			String name[] = data.email.split("@");
			if (name.length > 0)
			{
				editor.putString("name", name[0]);
				System.out.println("E10UIG: Setting email: " + name[0]);
			}
		}
		
		if (data.avatar != null)
		{
			try 
			{
				// A missing "thumbnail" key makes get throw JSONException, which is caught below
				// and skips the download.
				final JSONObject jsonObject = new JSONObject(data.avatar);
				if (jsonObject.get("thumbnail") != null)
				{
					final String url = "http://static01.example/images/avatars/"+jsonObject.get("thumbnail");
					final String appImage = "easy_avatar.jpg";
					final String userpic = Init.APP_DIR+"/app_images/"+appImage;
					// The download runs in the background; onPostExecute reuses the same editor,
					// so userpic is committed later than the fields above.
					new GetPicture(url, appImage)
					{
						@Override
						protected void onPostExecute(Void result) 
						{
    						editor.putString("userpic", userpic);
    				        editor.commit();
						}
					}.execute();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		// isLoggedIn is set even when every profile field was empty.
		editor.putBoolean("isLoggedIn", true);
        editor.commit();
        
        // Wrapped in try so an activity that is not an EvneDorActivity, or a missing fragment,
        // skips the refresh without failing.
        try
        {
        	((EvneDorActivity) mActivity).getAccountFragment(false).refreshUserInfo();
        }
        catch(Exception e){}
        
        try
        {
        	((EvneDorActivity) mActivity).getSlidingMenu().updateNameText();
        }
        catch(Exception e){}
	}

	@Override
	public void onFailure(SpiceException spiceException) {}

}
