package com.ellerix.common.exception;

/**
 * Stand-in for the platform's shared business exception that carries a result code.
 */
public class ResponseBodyException extends RuntimeException {
    private final String errCode;

    public ResponseBodyException(String errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
