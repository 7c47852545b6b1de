package com.torvevia.js.processingsubsystem.procProbe;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.js.processingsubsystem.shared.IProcessingSubsystem;
import com.torvevia.js.processingsubsystem.shared.provided.IConfigHelper;
import com.torvevia.js.processingsubsystem.shared.provided.IJobStatus;
import com.torvevia.js.processingsubsystem.shared.provided.IProcessingSubsystemHost;
import com.torvevia.sdk.monitoring.plugin.desktop.monitoringservice.IMonitoringService;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.HealthProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.IHealthProbeResult;
import com.torvevia.sdk.monitoring.probe.IProbeResult;
import com.torvevia.sdk.monitoring.probe.ProbeLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IFile;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

/**
 * This is the ProbeProcessingSubsystem ( PSS ) for the Probe schedule Job
 *
 * A PSS is the guy that effectivly does the scheduled job on a particular object.
 * It is invoked when the scheduled time arises.
 * To be more correct, we can say it does the job
 *
 *
 * @see com.torvevia.js.processingsubsystem.shared.IProcessingSubsystem
 *
 *
 *
 */
public class ProbeProcessingSubsystem implements IProcessingSubsystem
{
	/**
	 * Probe Logger Name Space
	 */
	private static final ILogger LOG = LoggerManager.getLogger("com.torvevia.js.child.processingsubsystem.procProbe");

	/**
	 * Probe Logger
	 */
	private static final ILogger PROBELOG = ProbeLogger.getLogger();

	/**
	 * Boolean Variable to capture status on Job Excecution
	 */
	private boolean schPass;

	/**
	 * Private variable to hold the instance object that we execute
	 */
	private IProbeInfoObject instanceObject = null;

	/**
	 * IDiagnosticProbeResult for type diagnostic
	 */
	private IDiagnosticProbeResult probeResult = null;

	/**
	 * IHealthProbeResult for type health
	 */
	private IHealthProbeResult healthProbeResult = null;

	/**
	 * Private variable to store the current class Name
	 */
	private String className;

	/**
	 * Private Instance to the PSSHost
	 */
	private IProcessingSubsystemHost pHost = null;

	/**
	 * Info Object Interface to type based on DiagProbe or HealthProbe
	 */
	private IProbeInfoObject diagProbe = null;

	/**
	 * Enterprise Session
	 */
	private IEnterpriseSession entSession = null;

	/**
	 * Constructor for our ProbeProcessingSubsystem
	 */
	public ProbeProcessingSubsystem()
	{
		LOG.info(("[" + ProbeProcessingSubsystem.class.getName() + ":" + "ProbeProcessingSubsystem" + "]") + "Probe schedule job's PSS is created");
	}



	/**
	 * Method that does the work
	 */
	public IJobStatus run(IProcessingSubsystemHost pssHost)
	{

		//Initialize all attributes
		className = this.getClass().getName();
		StringBuffer xml = null;
		pHost = pssHost;
		// The flag starts true on every run; any exception passed to logException turns it false,
		// and that decides the outcome and what is trended.
		schPass = true;

		PROBELOG.info("[ProbeProcessingSubsystem:run] Probe Scheduling Started");

		//DEBUG Log
		if (PROBELOG.isDebugEnabled())
		{
			PROBELOG.debug(("[" + className + ":run] ") + "New Instance with ID :" + pssHost.getObjectID() + " is created");
		}

		//Get Enterprise Session for invoking the SDK Monitoring Service
		entSession = pssHost.getUserEnterpriseSession();

		//DEBUG LOG
		PROBELOG.debug("[" + className + ":run] " + "Getting the instance infoobject");

		//Get the diagnostic probe ObjectInfo from the object id received by getObjectID() which holds the instance(recurrent) infoobject ID
		instanceObject = getDiagnosticProbe(pssHost.getObjectID());

		//Get the diagnostic probe ObjectInfo from the instance id received by instanceObject.getParentID() which holds the template infoobject ID
		diagProbe = instanceObject == null ? null : getDiagnosticProbe(String.valueOf(instanceObject.getParentID()));

		//Throws error if couldnt retreive diag info object
		if (diagProbe == null)
		{
			// Reached when either the instance lookup or its parent lookup found nothing, or the
			// lookup failed. Nothing is trended to the monitoring service on this path.
			PROBELOG.error("[" + className + ":run] " + "Failed to get the parent infoobject");
			return IJobStatus.Failure;
		}

		//check to find the type of the template object
		try
		{
			// The literal is on the left, so a null type simply matches nothing. A type other than
			// "diag", "health" or "hybrid" runs no probe at all.
			if ("diag".equalsIgnoreCase(diagProbe.getType()))
			{
				//This function calls the diagProbe.execute (DiagProbe) to get the results of the Diagnostic Probe
				getDiagResult();

				//This function calls the setter methods of the instance(recursive) Info Object to write the output to Instance info Object
				persistInstanceObject(probeResult);
			}
		}
		catch(Exception ex)
		{
			//Logs the Exception when we get errors from executing the DiagProbe
			logException("ProbeExecutionFailed", ex);
		}

		//check to find the type of the template object
		try
		{
			if ("health".equalsIgnoreCase(diagProbe.getType()))
			{
				//This function calls the diagProbe.execute (HealthProbe) to get the results of the Health Probe
				getHealthRunResult();

				//This function calls the setter methods of the instance(recursive) Info Object to write the output to Instance info Object
				persistInstanceObject(healthProbeResult);
			}
		}
		catch(Exception ex)
		{
			//Logs the Exception when we get errors from executing the HealthProbe
			logException("ProbeExecutionFailed", ex);
		}

		// Each type check has its own try, so an exception is logged and clears the pass flag
		// while the save and trend steps below still run.
		try
		{

			// For a hybrid probe only the diagnostic result is written to the instance. The health
			// result stays in its field, and trending prefers the diagnostic result when both
			// exist.
			if ("hybrid".equalsIgnoreCase(diagProbe.getType()))
			{
				//First execute the diagnostic portion of the hybrid probe
				getDiagResult();
				//Then populate the instance object corresponding to result of the diagnostic probe
				persistInstanceObject(probeResult);

				//Secondly execute the health portion of the hybrid probe
				getHealthRunResult();
				//Persisting to the Instance Probe Object is not done for Health Probe

			}
		}
		catch(Exception ex)
		{
			//Logs the Exception when we get errors from executing the HybridProbe
			logException("ProbeExecutionFailed", ex);
		}

		//Called when job was executed successfully
		//Dumps the Diagnostic message into the FRS of the instance infoobject
		if (schPass && probeResult != null)
		{
			// The file upload needs a diagnostic result and no earlier exception. Health-only runs
			// and failed runs take the else branch, which saves the instance with whatever status
			// and time were already set.
			saveFileToFRS();
		}
		else
		{

			//Otherwise save the instance infoobject back to the repository with information on the job.
			try
			{
				// The instance object is non-null here because the parent lookup that the early
				// return guards is only made when it is.
				instanceObject.save();

			}
			catch(SDKException ex)
			{
				//Logs the Exception when we get errors from committing to the Repository
				logException("SDK Exception", ex);
			}

		}

		//Function that trends the result of the Probe that has been executed
		return trendProbeResult("ProbeExecutionFailed");

	}

	/**
	 * Function called for diagnsotic.
	 */
	private void getDiagResult() throws Exception
	{
		try
		{
			//Get instance of the Diagnostic manager for the given probeInfo Object
			PROBELOG.info("[" + className + ":run] " + "Executing the probe");

			DiagnosticProbeManager diagProbeManager = new DiagnosticProbeManager(diagProbe);

			// Kept in a field because saveFileToFRS and trendProbeResult read it after this method
			// returns.
			probeResult = diagProbeManager.execute(entSession);

			//DEBUG log
			if (PROBELOG.isDebugEnabled())
			{
				PROBELOG.debug(("[" + className + ":run] ") + "Probe Result" + probeResult.getDiagnosticMessages().toString());
				PROBELOG.debug("[" + className + ":run] " + "Putting Probe result in the instance");
			}
		}
		catch(Exception ex)
		{
			// Rethrown unchanged; the calling try in run logs it and clears the pass flag.
			throw ex;
		}
	}//getDiagResult

	/**
	 * Function called for health run.
	 */
	private void getHealthRunResult() throws Exception
	{
		try
		{
			//Get an instance of the Health manager for the given probe Info Object
			HealthProbeManager healthManager = new HealthProbeManager(diagProbe);

			healthProbeResult = healthManager.execute(entSession);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}//getHealthRunResult

	/**
	 * Function persists Instance Info object with data obtained from probe
	 */
	private void persistInstanceObject(IProbeResult tmpProbeResult) throws Exception
	{

		try
		{
			//Put result of the diagnostic probe in the instance object
			if(tmpProbeResult.getResult())
			{
				instanceObject.setProbeResult("Passed");
			}
			else
			{
				instanceObject.setProbeResult("Failed");
			}

			// Checked after Passed or Failed has been set, so a timeout overwrites either value.
			if(tmpProbeResult.isTimedOut())
			{
				instanceObject.setProbeResult("Timed Out");
			}

			//Put round trip time of diagnostic probe in the instance object
			instanceObject.setProbeExecTime(tmpProbeResult.getDuration());
		}
		catch(Exception e)
		{
			throw e;
		}

	}//end of persistInstanceObject

	/**
	 * Method that to be called to stop the execution
	 *
	 * @return boolean value
	 */
	public boolean stop()
	{
		// Stop requests are never acted on; the result is always false.
		return false;
	}

	/**
	 * Validation of the configurations provided; always returns false
	 */
	public boolean validate(IConfigHelper i_configHelper)
	{
		return false;
	}

	/**
	 * Method to get the diagnostic probe object
	 */
	public IProbeInfoObject getDiagnosticProbe(String objectID)
	{

		IProbeInfoObject diagnosProbe = null;

		try
		{
			// Uses the session field, so run must set it before calling this. parseInt accepts
			// only an integer ID, and a non-numeric ID throws NumberFormatException, which is not
			// caught here.
			IInfoStore infoStore = (IInfoStore)entSession.getService("InfoStore");
			IInfoObjects infoobjects = infoStore.query( "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID="+ Integer.parseInt(objectID));
			// Returns null when no row matches. The first row is cast to the probe interface,
			// which throws ClassCastException for any other object type.
			if ((infoobjects != null) && (infoobjects.size() > 0))
			{
				diagnosProbe = (IProbeInfoObject)infoobjects.get(0);
			}
		}
		catch(SDKException ex)
		{
			PROBELOG.error(("[" + className + ":getDiagnosticProbe] ") + "Error in getting the instance info object" + ex.getDetailMessage());
			return null;
		}

		return diagnosProbe;
	}//end of getDiagnosticProbe

	/**
	 * Method called for logging exception
	 * The message and the stack trace of the Exception are written to the log
	 */
	public void logException(String message, Exception ex)
	{
		Writer writer = new StringWriter();

		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);

		// Besides logging, this always clears the pass flag, so every path that reports through it
		// ends the job as failed.
		PROBELOG.error("[" + className + ":logException] " + message);
		PROBELOG.error(("[" + className + ":logException] ") + writer.toString());

		//Sets boolean value of scheduler to false since an exception occurred
		schPass = false;

	}//end of logException

	/**
	 * Function that would save diagnostic message to the Probe Instace Info Object in the FRS
	 * of the instance infoobject
	 */
	public void saveFileToFRS()
	{
 			try
 			{
				//DEBUG LOG
				if (PROBELOG.isDebugEnabled())
				{
					PROBELOG.debug(("[" + className + ":run] ") + "Creating Temp File");
				}

				//Create new temp file
				File tempFile = File.createTempFile("proberesult",".txt", new File(pHost.getTempDir()));

				//Write the diagnostic message to the temp file
				try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8")))
				{
					// The text is written as UTF-8 regardless of the platform default encoding.
					out.write(probeResult.getDiagnosticMessages().toString());
					out.flush();
				}

				//DEBUG LOG
				if (PROBELOG.isDebugEnabled())
				{
					PROBELOG.debug(("[" + className + ":run] ") + "Uploading the file to FRS");
				}

				//add the diagnostic message temp file to the FRS
				IFiles files = instanceObject.getFiles();
				IFile addedFile = files.addFile(tempFile);


				//Save back to infoobject
				files.commit();
				// The file list and the added file are committed first, and the instance object is
				// saved after them.
				addedFile.commit();
				instanceObject.save();

				schPass = true;
 			}
			catch(SDKException ex)
			{
				//Logs the Exception when we get errors from committing to the Repository
				logException("SDK Exception", ex);
			}
			catch(FileNotFoundException ex)
			{
				//Logs the Exception when the temporary file is not found
				logException("Temporary File not found when trying to upload to FRS", ex);
			}
			catch(IOException ex)
			{
				//Logs the Exception when we get errors writing the temporary file
				logException("Error when writing the diagnostic message to the temporary file", ex);
			}

	}//end of saveFileToFRS

	/**
	 *
	 * Function that would trend the data that relates to the Probe Result to the repository
	 */
	public IJobStatus trendProbeResult(String messageKey)
	{
		try
		{
			//DEBUG Log
			if (PROBELOG.isDebugEnabled())
			{
				PROBELOG.debug(("[" + className + ":run] ") + "Requesting for Monitoring Service");
			}

			//Request for Monitoring Service in the repository
			IMonitoringService monitoringService = (IMonitoringService)entSession.getService("MON.MonitoringService");

			//Get the round trip and result values from the Probe Result Interface
			if (schPass)
			{
				// The diagnostic result wins when both are set, so hybrid runs trend the
				// diagnostic duration and outcome.
				IProbeResult commonProbeResult = null;
				if(probeResult != null)
				{
					commonProbeResult = probeResult;
				} else if(healthProbeResult != null)
				{
					commonProbeResult = healthProbeResult;
				}

				// The duration is narrowed to int before being passed as the round-trip value.
				Integer roundTrip = new Integer((int) commonProbeResult.getDuration());

				//DEBUG Log
				if (PROBELOG.isDebugEnabled())
				{
					PROBELOG.debug(("[" + className + ":run] ") + "Commiting data using Monitoring Service");
				}

				//Gets in the time in milliseconds
				Calendar cal = Calendar.getInstance();
				// The timestamp is taken when trending runs, not when the probe started.
				long time = cal.getTimeInMillis();

				//Commit the data to the monitoring service in the repository

				monitoringService.commitProbeData(diagProbe.getCUID(), time, roundTrip, commonProbeResult.getResult(), null);
				PROBELOG.info(("[" + className + ":run] ") + "Probe Scheduling Successful");

				return IJobStatus.Success;
			}
			else
			{
				//ERROR Log
				PROBELOG.error(("[" + className + ":run] ") + "Probe Scheduling Failed");

				//Commit the data to the monitoring service in the repository
				Calendar cal = Calendar.getInstance();
				long time = cal.getTimeInMillis();

				// On failure, no round trip or result is sent, only the message key. From run this
				// key is always "ProbeExecutionFailed".
				monitoringService.commitProbeData(diagProbe.getCUID(), time, null, null, messageKey);

				return IJobStatus.Failure;
			}
		}
		catch(Exception ex)
		{
			//Logs the Exception when we get errors from committing to the Repository
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);

			PROBELOG.error(("[" + className + ":run] ") + "Trending Error");
			PROBELOG.error("[" + className + ":run] " + writer.toString());

			//This will return Success if the execution was successful and
			//monitoring service threw some exception
			if(schPass)
				return IJobStatus.Success;
			else
				return IJobStatus.Failure;//There are root causes for this job failing
		}

	}//end of trendProbeResult

}
