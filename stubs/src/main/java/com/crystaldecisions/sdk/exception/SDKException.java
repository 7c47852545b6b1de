// Stand-in for the BI platform's client SDK: the exception its CMS calls throw.
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	private final int exceptionCode;

	public SDKException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public SDKException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public String getDetailMessage() {
		return getMessage();
	}
}
