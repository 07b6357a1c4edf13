/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.evroro.est.common.exception;

public class FlinkAppException extends RuntimeException {

    public FlinkAppException(String message) {
        super(message);
    }
}
