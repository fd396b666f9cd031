/*
 * Sends invitations to a list of recipients of a given type and returns a
 * UserContactInviteResponse. executeRequest passes the inherited key, the recipient list and the
 * type, followed by a fixed 1 and the language pair id read from LanguagesManager at send time.
 */
package com.evnedor.android.network.requests.user.contact;

import android.content.Context;

import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.user.contact.UserContactInviteResponse;
import com.evnedor.android.network.requests.EasyApiRequest;

import java.util.List;

import org.json.JSONArray;

public class UserContactInviteRequest extends EasyApiRequest<UserContactInviteResponse> {

    List<String> recipients;
    String type;

    public UserContactInviteRequest(Context context, List<String> recipients, String type) {
        super(context);
        this.recipients = recipients;
        this.type = type;
    }

    @Override
    public ApiResponse<UserContactInviteResponse> executeRequest() {
        JSONArray recipientsJson = new JSONArray();

        // Copies each recipient into recipientsJson in list order. A null recipients list throws a
        // NullPointerException here, before any network call is made.
        for (String recipient : recipients) {
            recipientsJson.put(recipient);
        }

        return getService().userContactInvite(
                key,
                recipients,
                type,
                1,
                LanguagesManager.getCurrentLanguagePairId()
        );
    }

}
