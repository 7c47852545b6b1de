package com.torvevia.monitoring.probe;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.AbstractProbe;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.HealthProbeResult;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbe;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.IHealthProbe;
import com.torvevia.sdk.monitoring.probe.IHealthProbeResult;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.torvevia.sdk.monitoring.probe.internal.Utility;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportSourceFactory;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Probe to diagnose and monitor Page server. 
 * This probe can be used to diagnose / monitor Crystal Report Page rendering.
 */
public class ProbeCRPageServer extends AbstractProbe implements IDiagnosticProbe, IHealthProbe {

	// Valid Document Kind for this probe
	private static String docKind = "CrystalReport";
	
	// Used by the execute method
	private IInfoStore infostore;
	// Diagnostic Probe Result
	private DiagnosticProbeResult diagResult = null;
	
	/**
	 * Creates the probe for the given probe info object
	 */
	public ProbeCRPageServer(IProbeInfoObject probeInfoObject) {
		super(probeInfoObject);
		// Created only here, so every run of this instance writes into the same result object,
		// including runs started by executeHealthProbe.
		this.diagResult = new DiagnosticProbeResult();
	}

	/**
	 * Executes Report Page Server Diagnostic probe
	 * 
	 * @param session Enterprise Session
	 */
	public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session) {
		
		
		// Locale setup must come before execute, which looks up labels through ProbeLocHandler;
		// infostore must also be set before execute, which reads it.
		try {
			
			//Get locale from session
			Locale l = ProbeLocHandler.getLocale(session);
            //Initialize the ProbeLocHandler with received locale
            ProbeLocHandler.init(l);
            //Initialize the Diagnostic result with received locale
            this.diagResult.setLocale(l);
  
			//Get InfoStore service from enterprise 
			infostore = (IInfoStore)session.getService("InfoStore");
			
			//get report page factory service
			IReportSourceFactory reportSrcFactory = (IReportSourceFactory) session.getService("PSReportFactory");
						
			//Execute Probe
			boolean probePassed = execute(reportSrcFactory);
			
			// Get result
			if (probePassed){
				this.diagResult.probeSucceeded();
			}else{
				// execute returns false only when the CUID does not resolve, so this message is
				// the only reason given.
				this.diagResult.addDiagnosticMessage(ProbeLocHandler.label("InvalidReportCUID"));
				this.diagResult.probeFailed();
			}
			
		} catch (SDKException e) {
				// Only these three checked exception types are caught and recorded; runtime
				// exceptions such as a failed cast propagate to the caller.
				this.diagResult.probeFailed();
				this.diagResult.setException(e);
		} catch (ReportSDKExceptionBase e) {
				this.diagResult.probeFailed();
				this.diagResult.setException(e);
		} catch (IOException e) {
				this.diagResult.probeFailed();
				this.diagResult.setException(e);
		}
		
		return this.diagResult;
	}
	
	/**
	 * Executes Page server Health probe
	 * 
	 * @param session Enterprise Session
	 */
	public IHealthProbeResult executeHealthProbe(IEnterpriseSession session) {
		
		HealthProbeResult probeResult = new HealthProbeResult(getProbeInfoObject());
		
		// The health result records only pass or fail; execute still adds its messages to
		// diagResult.
		try {
			
			//Initialize the ProbeLocHandler with received locale
            ProbeLocHandler.init(ProbeLocHandler.getLocale(session));

  
			//Get InfoStore service from enterprise 
			infostore = (IInfoStore)session.getService("InfoStore");
			
			//get report page factory service
			IReportSourceFactory reportSrcFactory = (IReportSourceFactory) session.getService("PSReportFactory");
						
			//Execute Probe
			boolean probePassed = execute(reportSrcFactory);
			
			// Get result
			if (probePassed){
				probeResult.probeSucceeded();
			}else{
				probeResult.probeFailed();
			}
			
		} catch (SDKException e) {
			probeResult.probeFailed();
		} catch (ReportSDKExceptionBase e) {
			probeResult.probeFailed();
		} catch (IOException e) {
			probeResult.probeFailed();
		}
		return probeResult;
	}
	
	/**
	 * Executes Page server probe
	 * 
	 * @param reportSrcFactory IReportSourceFactory
	 * 
	 * @return boolean representing Probe result.
	 */
	public boolean execute(IReportSourceFactory reportSrcFactory) throws SDKException, ReportSDKExceptionBase, IOException {
		
		// Get Input Parameters
		Map<String, Object> inputParams = getInputParameters();
		// A missing refresh or export entry makes the Boolean unboxing throw NullPointerException,
		// which no catch block here handles.
		String docCUID = (String) inputParams.get("documentcuid");
		boolean doRefresh = (Boolean) inputParams.get("refresh");
		boolean doExport = (Boolean) inputParams.get("export");

		//If DocumentCUID isn't valid return false
		IInfoObject reportObject = Utility.validateDocument(docCUID, docKind, infostore);
		// A null result means the CUID did not resolve to a document of kind CrystalReport.
		if (reportObject == null){
			return false; 
		}
		// record diagnostic message for valid DocumentCUID
		this.diagResult.addDiagnosticMessage(ProbeLocHandler.label("DocCUIDValid"));
			
		
		//Get ReportSource object
		IReportSource reportSource = reportSrcFactory.openReportSource(reportObject, Locale.US);
		// The report is opened with Locale.US whatever the session locale; the finally block
		// disposes it even when refresh or export throws.
		try {
		
			//refresh document if flag is on
			if (doRefresh){
				// Refresh runs before export, so an exported PDF reflects refreshed data.
				reportSource.refresh();
				this.diagResult.addDiagnosticMessage(ProbeLocHandler.label("DocRefereshed"));
			}
			
			//export document to PDF
			if (doExport){
			
				//Export option settings
				ExportOptions exportOptions = new ExportOptions();
				exportOptions.setExportFormatType(ReportExportFormat.PDF);  //Export to pdf
				//export document
				try (InputStream is = reportSource.export(exportOptions,null)) {

					// Check length of pdf stream
					if (is.available() <= 0 ){
						// The message is added before throwing so the diagnostic result keeps it
						// alongside the exception.
						this.diagResult.addDiagnosticMessage(ProbeLocHandler.label("PdfStreamEmpty"));
						throw new IOException(ProbeLocHandler.label("PdfStreamEmpty"));
					}
					// available() counts bytes readable without blocking, which may be fewer than
					// the full PDF size.
					this.diagResult.addDiagnosticMessage(ProbeLocHandler.label("PdfViewGen", new String[] {String.valueOf(is.available())}));
				}
			}
		} finally {
			// Close document
			reportSource.dispose();
		}
	
		//return the result
		return true;
	}
}
