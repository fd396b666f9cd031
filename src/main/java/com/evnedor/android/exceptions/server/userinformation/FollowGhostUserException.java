/*
 * Checked exception whose only content is the description given at construction.
 */
package com.evnedor.android.exceptions.server.userinformation;

public class FollowGhostUserException extends Exception {

    public FollowGhostUserException(String description) {
        super(description);
    }
}
