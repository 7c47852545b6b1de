// Stand-in for the BI platform's Job Server: what the Job Server gives a job it runs.
package com.torvevia.js.processingsubsystem.shared.provided;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

public interface IProcessingSubsystemHost {

	/** The id of the instance the job runs on. */
	String getObjectID();

	IEnterpriseSession getUserEnterpriseSession();

	String getTempDir();
}
