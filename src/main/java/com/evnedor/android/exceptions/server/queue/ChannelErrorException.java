/*
 * Checked exception whose only content is the description given at construction.
 */
package com.evnedor.android.exceptions.server.queue;

public class ChannelErrorException extends Exception {

    public ChannelErrorException(String description) {
        super(description);
    }
}
