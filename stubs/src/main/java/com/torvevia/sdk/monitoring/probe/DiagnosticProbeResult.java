// Stand-in for the BI platform's monitoring SDK: the result of a probe's diagnostic side.
package com.torvevia.sdk.monitoring.probe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiagnosticProbeResult extends ProbeResult implements IDiagnosticProbeResult {

	private final List<String> messages = new ArrayList<String>();
	private Locale locale = Locale.getDefault();

	/** The messages, printed one a line. */
	private static class Messages extends ArrayList<String> {

		@Override
		public String toString() {
			return String.join(System.lineSeparator(), this);
		}
	}

	public List<String> getDiagnosticMessages() {
		List<String> all = new Messages();
		all.addAll(messages);
		if (getErrorMessage() != null) {
			all.add(getErrorMessage());
		}
		if (getException() != null) {
			String message = getException().getLocalizedMessage();
			all.add(message != null ? message : getException().toString());
		}
		return all;
	}

	public void addDiagnosticMessage(String message) {
		messages.add(message);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
