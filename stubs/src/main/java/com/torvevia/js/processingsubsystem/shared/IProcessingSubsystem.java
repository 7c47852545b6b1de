// Stand-in for the BI platform's Job Server: the part of a plug-in that does a scheduled job.
package com.torvevia.js.processingsubsystem.shared;

import com.torvevia.js.processingsubsystem.shared.provided.IConfigHelper;
import com.torvevia.js.processingsubsystem.shared.provided.IJobStatus;
import com.torvevia.js.processingsubsystem.shared.provided.IProcessingSubsystemHost;

public interface IProcessingSubsystem {

	IJobStatus run(IProcessingSubsystemHost host);

	boolean stop();

	boolean validate(IConfigHelper configHelper);
}
