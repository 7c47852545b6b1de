// Stand-in for the BI platform's monitoring SDK: what a probe run gives.
package com.torvevia.sdk.monitoring.probe;

public interface IProbeResult {

	/** False until probeSucceeded(), and for good once probeFailed() was called. */
	boolean getResult();

	boolean isTimedOut();

	/** The run's duration in milliseconds. */
	long getDuration();

	void probeSucceeded();

	void probeFailed();

	void setErrorMessage(String message);

	void setException(Throwable exception);
}
