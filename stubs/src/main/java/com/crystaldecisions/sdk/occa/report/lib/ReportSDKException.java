// Stand-in for the BI platform's Crystal Reports SDK: an error of a report engine.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends ReportSDKExceptionBase {

	public ReportSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
