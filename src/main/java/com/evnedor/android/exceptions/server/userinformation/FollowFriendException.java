/*
 * Checked exception that carries only a text passed to its constructor.
 */
package com.evnedor.android.exceptions.server.userinformation;

public class FollowFriendException extends Exception {
    public FollowFriendException(String text) {
        super(text);
    }
}
