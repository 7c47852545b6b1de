// Stand-in for the BI platform's client SDK: the codes the CMS stand-in gives its SDKExceptions.
package com.crystaldecisions.sdk.exception;

public final class ServerExceptionCode {

	public static final int ERROR_LOGON_FAILED = 10001;
	public static final int ERROR_SERVICE_NOT_FOUND = 10002;
	public static final int ERROR_SESSION_CLOSED = 10003;
	public static final int ERROR_INFOSTORE_BAD_QUERYSTRING = 10500;
	public static final int ERROR_INFOSTORE_IO = 10501;
	public static final int ERROR_OBJECT_NOT_FOUND = 10502;

	private ServerExceptionCode() {
	}
}
