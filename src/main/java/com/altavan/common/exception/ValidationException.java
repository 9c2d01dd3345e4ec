/*
 * Checked exception that is always built with a detail message.
 */
package com.altavan.common.exception;

public class ValidationException extends Exception {
    public ValidationException(String detailMessage) {
        super(detailMessage);
    }
}
