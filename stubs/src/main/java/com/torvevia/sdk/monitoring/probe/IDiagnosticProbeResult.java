// Stand-in for the BI platform's monitoring SDK: the result of a probe's diagnostic side.
package com.torvevia.sdk.monitoring.probe;

import java.util.List;

public interface IDiagnosticProbeResult extends IProbeResult {

	/** Every message added, then the error message and the exception's message, one a line. */
	List<String> getDiagnosticMessages();

	void addDiagnosticMessage(String message);
}
