// Stand-in for the BI platform's monitoring SDK: what the results of both sides of a probe share.
package com.torvevia.sdk.monitoring.probe;

public abstract class ProbeResult implements IProbeResult {

	private boolean succeeded;
	private boolean failed;
	private boolean timedOut;
	private long duration;
	private String errorMessage;
	private Throwable exception;

	public boolean getResult() {
		return succeeded && !failed;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public long getDuration() {
		return duration;
	}

	public void probeSucceeded() {
		succeeded = true;
	}

	public void probeFailed() {
		failed = true;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	String getErrorMessage() {
		return errorMessage;
	}

	Throwable getException() {
		return exception;
	}

	void setTimedOut() {
		timedOut = true;
		probeFailed();
	}

	void setDuration(long duration) {
		this.duration = duration;
	}
}
