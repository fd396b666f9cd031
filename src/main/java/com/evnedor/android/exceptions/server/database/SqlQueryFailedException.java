/*
 * Checked exception; construction requires a message, passed straight to Exception.
 */
package com.evnedor.android.exceptions.server.database;

public class SqlQueryFailedException extends Exception {
    public SqlQueryFailedException(String detailMessage) {
        super(detailMessage);
    }
}
