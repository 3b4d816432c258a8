// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** HTTP 状态码，连接失败时为 0 */
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
