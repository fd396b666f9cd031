/*
 * Checked exception; message-only constructor, nothing else is stored.
 */
package com.evnedor.android.exceptions.server.fileupload;

public class FileUploadToAwsFailedException extends Exception {
    public FileUploadToAwsFailedException(String detailMessage) {
        super(detailMessage);
    }
}
