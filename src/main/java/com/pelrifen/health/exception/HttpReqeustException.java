/*
 * Unchecked MKExecption subclass, built with or without a message passed upward.
 */
package com.pelrifen.health.exception;

public class HttpReqeustException extends MKExecption {

    public HttpReqeustException() {
        super();
    }

    public HttpReqeustException(String message) {
        super(message);
    }
}
