// Stand-in for the BI platform's logging: loggers write to standard error; debug messages only
// where the system property torvevia.log.debug is true.
package com.torvevia.foundation.logging;

public final class LoggerManager {

	private LoggerManager() {
	}

	public static ILogger getLogger(String name) {
		return new ILogger() {

			public void info(String message) {
				System.err.println("INFO  " + name + " - " + message);
			}

			public void debug(String message) {
				if (isDebugEnabled()) {
					System.err.println("DEBUG " + name + " - " + message);
				}
			}

			public void error(String message) {
				System.err.println("ERROR " + name + " - " + message);
			}

			public void error(String message, Throwable cause) {
				error(message + ": " + cause);
			}

			public boolean isDebugEnabled() {
				return Boolean.getBoolean("torvevia.log.debug");
			}
		};
	}
}
