// Stand-in for the BI platform's Job Server: the job's configuration, of which the probe job reads nothing.
package com.torvevia.js.processingsubsystem.shared.provided;

public interface IConfigHelper {
}
