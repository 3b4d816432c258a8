// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** HTTP status, 0 when the connection failed */
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
