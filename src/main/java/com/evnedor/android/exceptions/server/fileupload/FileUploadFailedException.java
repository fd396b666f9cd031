/*
 * Checked exception carrying only the detail message given to it.
 */
package com.evnedor.android.exceptions.server.fileupload;

public class FileUploadFailedException extends Exception {
    public FileUploadFailedException(String detailMessage) {
        super(detailMessage);
    }
}
