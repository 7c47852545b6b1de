// Stand-in for the BI platform's Crystal Reports SDK: the base of the report engines' exceptions.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKExceptionBase extends Exception {

	public ReportSDKExceptionBase(String message, Throwable cause) {
		super(message, cause);
	}
}
