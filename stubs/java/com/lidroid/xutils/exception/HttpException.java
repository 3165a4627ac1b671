// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int mExceptionCode;

	/** code: the HTTP status, or 0 when no answer came. */
	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		mExceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}
}
