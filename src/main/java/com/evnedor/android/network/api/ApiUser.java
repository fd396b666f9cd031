package com.evnedor.android.network.api;

import android.app.Activity;

import com.evnedor.android.network.listeners.user.account.UserAccountAttachListener;
import com.evnedor.android.network.listeners.user.account.UserAccountLoginListener;
import com.evnedor.android.network.listeners.user.account.UserAccountRegisterListener;
import com.evnedor.android.network.listeners.user.application.UserApplicationRegisterListener;
import com.evnedor.android.network.listeners.user.application.UserApplicationUpdateListener;
import com.evnedor.android.network.listeners.user.info.UserInfoGetListener;
import com.evnedor.android.network.listeners.user.info.UserInfoSetListener;
import com.evnedor.android.network.listeners.user.subscription.UserSubscriptionInfoListener;
import com.evnedor.android.network.listeners.user.subscription.UserSubscriptionUpdateListener;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.network.requests.user.account.UserAccountAttachRequest;
import com.evnedor.android.network.requests.user.account.UserAccountLoginRequest;
import com.evnedor.android.network.requests.user.account.UserAccountRegisterRequest;
import com.evnedor.android.network.requests.user.account.UserAccountTokenRequest;
import com.evnedor.android.network.requests.user.application.UserApplicationRegisterRequest;
import com.evnedor.android.network.requests.user.application.UserApplicationUpdateRequest;
import com.evnedor.android.network.requests.user.contact.UserContactInviteRequest;
import com.evnedor.android.network.requests.user.info.UserInfoGetRequest;
import com.evnedor.android.network.requests.user.info.UserInfoSetRequest;
import com.evnedor.android.network.requests.user.leaderboard.LeaderboardRequest;
import com.evnedor.android.network.requests.user.subscription.UserSubscriptionInfoRequest;
import com.evnedor.android.network.requests.user.subscription.UserSubscriptionUpdateRequest;
import com.evnedor.android.subscription.SubscriptionManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Builders for the user routes: accounts, the application install, profile, subscription,
 * invites and the leaderboard.
 *
 * Passwords of own and temporary accounts never leave the device in clear: register and attach
 * send the SHA-256 hex of the password and store that same value, and login sends the stored
 * value as its secret (hashing first when it is given in clear). For social accounts the social
 * token takes the password's place, and login sends the password the token call returned.
 */
public class ApiUser extends ApiEndpoints {

    public ApiUser(ApiManager apiManager) {
        super(apiManager);
    }

    /**
     * Each builder sets the request and, where it has one, its listener, then returns this so the
     * call can be chained.
     */
    public ApiEndpoints applicationRegister() {
        setSpiceRequest(new UserApplicationRegisterRequest(getContext()));
        setRequestListener(new UserApplicationRegisterListener(getContext()));
        return this;
    }

    public ApiEndpoints applicationUpdate() {
        setSpiceRequest(new UserApplicationUpdateRequest(getContext()));
        setRequestListener(new UserApplicationUpdateListener(getContext()));
        return this;
    }

    /**
     * The activity may be null; it is only used to refresh the side menu.
     */
    public ApiEndpoints subscriptionInfo(Activity activity) {
        setSpiceRequest(new UserSubscriptionInfoRequest(getContext()));
        setRequestListener(new UserSubscriptionInfoListener(getContext(), activity));
        return this;
    }

    /**
     * Asks for an auth token for the login; the result (TokenResponse) reaches the added
     * listeners only.
     */
    public ApiEndpoints token(String login, AuthManager.AccountType accountType, String socialNetworkToken, String extraAuthInfo) {
        setSpiceRequest(new UserAccountTokenRequest(getContext(), login, accountType.getAccountTypeString(), socialNetworkToken, extraAuthInfo));
        return this;
    }

    /**
     * Logs in with the token from token(). The secret is the social password when there is one,
     * else the account password, hashed here unless passwordHashed says it already is.
     */
    public ApiEndpoints login(String login, AuthManager.AccountType accountType, String authToken, String password, String socialPassword, boolean passwordHashed) {
        // The social password wins; password and passwordHashed are then ignored. A stored hash
        // must come with passwordHashed true, since hashing it again would send a value the server
        // never got.
        String secret;
        if (socialPassword != null) {
            secret = socialPassword;
        } else if (passwordHashed) {
            secret = password;
        } else {
            secret = hashPassword(password);
        }
        setSpiceRequest(new UserAccountLoginRequest(getContext(), login, authToken, accountType.getAccountTypeString(), secret));
        // The listener gets the same secret that was sent.
        setRequestListener(new UserAccountLoginListener(getContext(), secret));
        return this;
    }

    public ApiEndpoints register(String login, String password, String socialNetworkToken, AuthManager.AccountType accountType, String extraAuthInfo) {
        // With a social token the password is ignored; with neither, the secret is null.
        String secret = socialNetworkToken != null ? socialNetworkToken : hashPassword(password);
        // Only register sends the subscription type, read from SubscriptionManager.
        setSpiceRequest(new UserAccountRegisterRequest(getContext(), login, secret, accountType.getAccountTypeString(),
                SubscriptionManager.getSubscriptionType(getContext()), extraAuthInfo));
        setRequestListener(new UserAccountRegisterListener(getContext(), secret));
        return this;
    }

    public ApiEndpoints attach(String login, String password, String socialNetworkToken, AuthManager.AccountType accountType, String extraAuthInfo) {
        // Same secret rule as register.
        String secret = socialNetworkToken != null ? socialNetworkToken : hashPassword(password);
        setSpiceRequest(new UserAccountAttachRequest(getContext(), login, secret, accountType.getAccountTypeString(), extraAuthInfo));
        setRequestListener(new UserAccountAttachListener(getContext(), secret));
        return this;
    }

    public ApiEndpoints getInfo() {
        setSpiceRequest(new UserInfoGetRequest(getContext()));
        // This listener takes the activity rather than the context.
        setRequestListener(new UserInfoGetListener(getActivity()));
        return this;
    }

    public ApiEndpoints setInfo(String currency) {
        setSpiceRequest(new UserInfoSetRequest(getContext(), currency));
        setRequestListener(new UserInfoSetListener(getContext()));
        return this;
    }

    /**
     * For grants that come with no store purchase (bonus and trial days).
     */
    public ApiEndpoints subscriptionUpdate(String sku) {
        // The purchase token goes as an empty string.
        return subscriptionUpdate(sku, "");
    }

    public ApiEndpoints subscriptionUpdate(String sku, String purchaseToken) {
        setSpiceRequest(new UserSubscriptionUpdateRequest(getContext(), sku, purchaseToken));
        setRequestListener(new UserSubscriptionUpdateListener(getContext()));
        return this;
    }

    /**
     * The result (UserContactInviteResponse) reaches the added listeners only.
     */
    public ApiEndpoints invite(List<String> recipients, String type) {
        setSpiceRequest(new UserContactInviteRequest(getContext(), recipients, type));
        return this;
    }

    /**
     * filter is "friends", "day", "week" or "month"; the result (LeaderboardResponse) reaches
     * the added listeners only.
     */
    public ApiEndpoints getLeaderboard(String filter, int offset, int count) {
        setSpiceRequest(new LeaderboardRequest(getContext(), filter, offset, count));
        return this;
    }

    /**
     * SHA-256 of the UTF-8 password as lower-case hex; null stays null.
     */
    static String hashPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            // SHA-256 and UTF-8 are required on every Java platform, so their exceptions are
            // rethrown unchecked instead of declared.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 for two digits, e.g. -1 gives "ff"
                // and 10 gives "0a"; the 32 bytes make 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
