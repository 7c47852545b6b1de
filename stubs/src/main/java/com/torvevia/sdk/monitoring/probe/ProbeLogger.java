// Stand-in for the BI platform's monitoring SDK: the probes' logger.
package com.torvevia.sdk.monitoring.probe;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

public final class ProbeLogger {

	private ProbeLogger() {
	}

	public static ILogger getLogger() {
		return LoggerManager.getLogger("com.torvevia.sdk.monitoring.probe");
	}
}
