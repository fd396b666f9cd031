/*
 * Checked exception whose one constructor takes and forwards a message.
 */
package com.evnedor.android.exceptions.server.fileupload;

public class FileSaveFailedException extends Exception {
    public FileSaveFailedException(String detailMessage) {
        super(detailMessage);
    }
}
