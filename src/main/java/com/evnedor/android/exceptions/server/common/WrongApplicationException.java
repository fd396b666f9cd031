/*
 * Checked exception whose one constructor forwards the message to Exception.
 */
package com.evnedor.android.exceptions.server.common;

public class WrongApplicationException extends Exception {
    public WrongApplicationException(String detailMessage) {
        super(detailMessage);
    }
}
