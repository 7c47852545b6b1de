// Stand-in for the BI platform's Crystal Reports SDK: a report opened on the Page Server.
package com.crystaldecisions.sdk.occa.report.reportsource;

import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.InputStream;

public interface IReportSource {

	void refresh() throws ReportSDKException;

	InputStream export(ExportOptions options, Object context) throws ReportSDKException;

	void dispose();
}
