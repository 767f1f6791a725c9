/*
 * Unchecked base exception that HttpReqeustException extends; both constructors just delegate to
 * RuntimeException.
 */
package com.pelrifen.health.exception;

public class MKExecption extends RuntimeException {

    public MKExecption() {
        super();
    }

    public MKExecption(String message) {
        super(message);
    }
}
