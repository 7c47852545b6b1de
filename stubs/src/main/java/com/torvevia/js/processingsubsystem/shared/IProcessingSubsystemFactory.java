// Stand-in for the BI platform's Job Server: what a scheduled job's plug-in hands the Job Server.
package com.torvevia.js.processingsubsystem.shared;

public interface IProcessingSubsystemFactory {

	IProcessingSubsystem newProcessingSubsystem();
}
