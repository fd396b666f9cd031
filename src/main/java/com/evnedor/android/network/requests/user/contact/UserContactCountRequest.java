/*
 * Asks the backend for the user's contact count and returns a UserContactCountResponse. The
 * inherited key is the only argument, so the constructor just hands the context to the base class.
 */
package com.evnedor.android.network.requests.user.contact;

import android.content.Context;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.contact.UserContactCountResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

public class UserContactCountRequest extends EasyApiRequest<UserContactCountResponse> {

    @Override
    public ApiResponse<UserContactCountResponse> executeRequest() {
        return getService().userContactCount(
                key
        );
    }

    public UserContactCountRequest(Context context) {
        super(context);
    }
}
