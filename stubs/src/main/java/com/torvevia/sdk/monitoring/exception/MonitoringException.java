// Stand-in for the BI platform's monitoring SDK: the exception of a probe that cannot do its work.
package com.torvevia.sdk.monitoring.exception;

public class MonitoringException extends Exception {

	public MonitoringException(String message) {
		super(message);
	}
}
