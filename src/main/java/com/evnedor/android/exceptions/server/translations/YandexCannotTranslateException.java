/*
 * Checked exception that carries only a message passed to its constructor.
 */
package com.evnedor.android.exceptions.server.translations;

public class YandexCannotTranslateException extends Exception {
    public YandexCannotTranslateException(String description) {
        super(description);
    }
}
