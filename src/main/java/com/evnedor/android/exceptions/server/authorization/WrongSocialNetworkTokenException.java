/*
 * Checked exception; the single constructor takes a message and stores nothing else.
 */
package com.evnedor.android.exceptions.server.authorization;

public class WrongSocialNetworkTokenException extends Exception {
    public WrongSocialNetworkTokenException(String detailMessage) {
        super(detailMessage);
    }
}
