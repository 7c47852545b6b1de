// Stand-in for the BI platform's Job Server: how a scheduled job ended.
package com.torvevia.js.processingsubsystem.shared.provided;

public enum IJobStatus {
	Success, Failure
}
