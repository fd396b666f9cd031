/*
 * Declares a single no-argument callback for signalling finished authorization.
 */
package com.evnedor.android.account.networks;

public interface AuthorizationFinishedListener {
    public abstract void onAuthorizationFinished();
}
