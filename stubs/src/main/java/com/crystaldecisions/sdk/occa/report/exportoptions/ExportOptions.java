// Stand-in for the BI platform's Crystal Reports SDK: how the Page Server exports a report.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ExportOptions {

	private ReportExportFormat exportFormatType = ReportExportFormat.PDF;

	public ReportExportFormat getExportFormatType() {
		return exportFormatType;
	}

	public void setExportFormatType(ReportExportFormat exportFormatType) {
		this.exportFormatType = exportFormatType;
	}
}
