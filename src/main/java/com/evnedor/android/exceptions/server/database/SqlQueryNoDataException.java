/*
 * Checked exception carrying only its detail message, with no cause.
 */
package com.evnedor.android.exceptions.server.database;

public class SqlQueryNoDataException extends Exception {
    public SqlQueryNoDataException(String detailMessage) {
        super(detailMessage);
    }
}
