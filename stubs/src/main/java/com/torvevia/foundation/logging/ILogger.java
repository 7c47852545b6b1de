// Stand-in for the BI platform's logging: a named logger.
package com.torvevia.foundation.logging;

public interface ILogger {

	void info(String message);

	void debug(String message);

	void error(String message);

	void error(String message, Throwable cause);

	boolean isDebugEnabled();
}
