/*
 * Checked exception; callers must catch or declare it, message only.
 */
package com.evnedor.android.exceptions.server.fileupload;

public class FileWrongTypeException extends Exception {
    public FileWrongTypeException(String detailMessage) {
        super(detailMessage);
    }
}
