package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure, with
 * the HTTP status code when the server answered (0 when no answer came).
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
