package com.torvevia.js.processingsubsystem.procProbe;

import com.torvevia.js.processingsubsystem.shared.IProcessingSubsystem;
import com.torvevia.js.processingsubsystem.shared.IProcessingSubsystemFactory;

/**
 * This is the Factory class for  the Probe schedule Job
 *
 * It gives the caller a new ProbeProcessingSubsystem object.
 *
 */
public class ProbeFactory implements IProcessingSubsystemFactory
{



	/**
	 * Gives ProbeProcessingSubsystem to caller
	 */
	public IProcessingSubsystem newProcessingSubsystem()
	{
		// A fresh instance per call, because the subsystem keeps per-run state such as results,
		// the session and the pass flag in instance fields.
		return new ProbeProcessingSubsystem();
	}

}
