// Stand-in for the BI platform's Crystal Reports SDK: how the Page Server exports a report (PDF is
// the only format the stand-in has).
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ExportOptions {

	private ReportExportFormat exportFormatType = ReportExportFormat.PDF;

	public void setExportFormatType(ReportExportFormat exportFormatType) {
		this.exportFormatType = exportFormatType;
	}
}
