/*
 * Unchecked exception built from a message alone, with no cause attached.
 */
package com.evroro.est.common.exception;

/**
 * 变量替换异常类
 */
public class PlaceHolderReplaceException extends RuntimeException {
    public PlaceHolderReplaceException(String message) {
        super(message);
    }

}
