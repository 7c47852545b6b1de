// Stand-in for the BI platform's Crystal Reports SDK: the formats a report exports to.
package com.crystaldecisions.sdk.occa.report.exportoptions;

public enum ReportExportFormat {
	PDF
}
