// Stand-in for the BI platform's Crystal Reports SDK: the Report Application Server service ("RASReportFactory").
package com.crystaldecisions.sdk.occa.managedreports;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

import java.util.Locale;

public interface IReportAppFactory {

	ReportClientDocument openDocument(IInfoObject report, int options, Locale locale) throws SDKException;
}
