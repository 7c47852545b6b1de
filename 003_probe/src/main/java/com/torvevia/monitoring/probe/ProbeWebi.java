/*
 * Checks that a Web Intelligence document can be opened and rendered, and optionally refreshed and
 * exported. Both entry points get the InfoStore and ReportEngines services from the session and
 * set up localisation. They then call execute, which writes messages and outcomes into the shared
 * diagResult and healthResult fields. An SDKException thrown on the way is caught by the entry
 * point that was called, and only that entry point's result is marked failed. infostore must be
 * assigned before execute runs, because execute uses it to look up the document.
 */
package com.torvevia.monitoring.probe;

import com.torvevia.rebean.wi.BinaryView;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.HTMLView;
import com.torvevia.rebean.wi.OutputFormatType;
import com.torvevia.rebean.wi.PaginationMode;
import com.torvevia.rebean.wi.Report;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.rebean.wi.Reports;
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

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ProbeWebi extends AbstractProbe implements IDiagnosticProbe, IHealthProbe {

	/**
	 * Expected document kind passed to Utility.validateDocument along with the CUID.
	 */
	private static String docKind = "Webi";
	/**
	 * Assigned by each entry point just before execute, so a direct call to execute on a fresh
	 * instance passes null to validateDocument.
	 */
	IInfoStore infostore = null;
	/**
	 * Both result objects live for the life of the instance, so repeated runs on one probe write
	 * into the same objects.
	 */
	DiagnosticProbeResult diagResult = new DiagnosticProbeResult();
	/**
	 * Built in the constructor because it needs the probe info object.
	 */
	HealthProbeResult healthResult;

	public ProbeWebi(IProbeInfoObject probeInfoObject) {
		super(probeInfoObject);
		healthResult = new HealthProbeResult(probeInfoObject);
	}

	@Override
	public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session) {

		try {
			infostore = (IInfoStore) session.getService("InfoStore");
			ReportEngines reportEngines = (ReportEngines) session.getService("ReportEngines");
			Locale locale = ProbeLocHandler.getLocale(session);
			ProbeLocHandler.init(locale);
			// Only the diagnostic result is given the session locale; the health path just
			// initialises the label handler.
			diagResult.setLocale(locale);
			execute(reportEngines);
		} catch (SDKException ex) {
			// Covers failures from the service lookups and from execute; the health result is left
			// as execute set it.
			diagResult.probeFailed();
			diagResult.setException(ex);
		}
		return diagResult;
	}

	@Override
	public IHealthProbeResult executeHealthProbe(IEnterpriseSession session) {
		try {
			infostore = (IInfoStore) session.getService("InfoStore");
			ReportEngines reportEngines = (ReportEngines) session.getService("ReportEngines");
			ProbeLocHandler.init(ProbeLocHandler.getLocale(session));
			execute(reportEngines);
		} catch (SDKException ex) {
			// Mirrors the diagnostic handler but marks only the health result.
			healthResult.probeFailed();
			healthResult.setException(ex);
		}
		return healthResult;
	}

	public void execute(ReportEngines reportEngines) throws SDKException
	{
		Map<String, Object> inputParams = getInputParameters();
		String docCUID = (String)inputParams.get("documentcuid");
		// The three flags must be present as Boolean values, because unboxing a null throws
		// NullPointerException, which the SDKException handlers do not catch.
		boolean doRefresh = (Boolean)inputParams.get("refresh");
		boolean doXLSExport = (Boolean)inputParams.get("xlsexport");
		boolean doPDFExport = (Boolean)inputParams.get("pdfexport");

		ReportEngine webiReportEngine = null;

		//***Get the WebiReportEngine
		webiReportEngine = reportEngines.getService(ReportEngines.ReportEngineType.WI_REPORT_ENGINE);

		//***Set default Locale
		webiReportEngine.setLocale("en_US");

		// execute always writes messages to diagResult, even when called from the health entry
		// point.
		diagResult.addDiagnosticMessage(ProbeLocHandler.label("WebIEngineRet"));

		//***Load a document
		DocumentInstance webiInstance = null;

		//***Validate InfoObject CUID and get the InfoObject
		IInfoObject reportObject = Utility.validateDocument(docCUID, docKind, infostore);

		//***If the specified CUID corresponds to another type of object the probe fails
		//***Check if the infoObject is null
		if (reportObject == null) {

				// No document was opened in this branch, so only the two engines are closed.
				diagResult.setErrorMessage(ProbeLocHandler.label("InvalidReportCUID"));
				diagResult.probeFailed();
				healthResult.probeFailed();

				//***Close the engines
				webiReportEngine.close();
				reportEngines.close();
		} else {

				diagResult.addDiagnosticMessage(ProbeLocHandler.label("DocCUID", new String[]
				{
					docCUID
				}));
				// The document is opened by the InfoObject's numeric ID, not by the CUID.
				webiInstance = webiReportEngine.openDocument(reportObject.getID());
				diagResult.addDiagnosticMessage(ProbeLocHandler.label("WebIRetreived"));

				Properties props = webiInstance.getProperties();
				diagResult.addDiagnosticMessage(ProbeLocHandler.label("DocDetails", new String[]
				{
					props.getProperty("name"), props.getProperty("createdby")
				}));

				if (doRefresh) {

					// ***Refresh document
					webiInstance.refresh();
					diagResult.addDiagnosticMessage(ProbeLocHandler.label("DocRefereshed"));
				}

				//***Get the reports
				Reports reports = webiInstance.getReports();

				//***Get the first report
				Report report = reports.getItem(0);

				//***Set Pagination mode to Listing
				report.setPaginationMode(PaginationMode.Listing);

				//***Get the HTML view
				HTMLView htmlView = (HTMLView) report.getView(OutputFormatType.DHTML);

				//***Generate the view content
				htmlView.getContent();
				// The rendered content is not kept; reaching this line shows that DHTML generation
				// for the first report did not throw.
				diagResult.addDiagnosticMessage(ProbeLocHandler.label("HtmlViewGen"));

				if (doXLSExport) {
					// This export is taken from the whole document instance, while the HTML view
					// above came from the first report only.
					BinaryView xlsView = (BinaryView) webiInstance.getView(OutputFormatType.XLS);
					byte[] xlsViewBytes = xlsView.getContent();
					int streamSize = xlsViewBytes.length;
					diagResult.addDiagnosticMessage(ProbeLocHandler.label("XlsViewGen", new String[]
					{
						String.valueOf(streamSize)
					}));
					// An array length is never negative, so this catches only a zero-byte export,
					// for example an empty array giving streamSize 0.
					if (streamSize <= 0) {
						diagResult.setErrorMessage(ProbeLocHandler.label("XlsStreamEmpty"));
						diagResult.probeFailed();
						healthResult.probeFailed();
					}
				}

				if (doPDFExport) {
					BinaryView pdfView = (BinaryView) webiInstance.getView(OutputFormatType.PDF);
					byte[] pdfViewBytes = pdfView.getContent();
					int streamSize = pdfViewBytes.length;
					diagResult.addDiagnosticMessage(ProbeLocHandler.label("PdfViewGen", new String[]
					{
						String.valueOf(streamSize)
					}));
					// Same zero-length rule as the XLS export.
					if (streamSize <= 0) {
						diagResult.setErrorMessage(ProbeLocHandler.label("PdfStreamEmpty"));
						diagResult.probeFailed();
						healthResult.probeFailed();
					}
				}

				//***Close the document
				webiInstance.closeDocument();

				//***Close the Web Intelligence Report Engine
				webiReportEngine.close();

				//***Close the Report Engines
				reportEngines.close();

				// Reached only when the CUID resolved and no call above threw; an SDKException
				// skips the closes above and these calls.
				diagResult.probeSucceeded();
				healthResult.probeSucceeded();
			}
	}
}
