/*
 * Checked exception that carries only a message passed to its constructor.
 */
package com.evnedor.android.exceptions.server.userinformation;

public class WrongLeaderboardFilterException extends Exception {

    public WrongLeaderboardFilterException(String description) {
        super(description);
    }
}
