package com.pribenix.ntfm.luyou.httputils;

/**
 * A failed request: a network error, an HTTP error status, a reply that does not parse, or a
 * reply whose code is not "0" (code and msg of the reply are kept).
 */
public class HttpException extends Exception {
    private String code;

    public HttpException(String code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
