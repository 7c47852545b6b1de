// Stand-in for the BI platform's Report Application Server: exports a report opened on it.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.infostore.StoredDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PrintOutputController {

	private final StoredDocument document;

	PrintOutputController(StoredDocument document) {
		this.document = document;
	}

	/** PDF is the only export format. */
	public InputStream export(ReportExportFormat format) {
		// The format is ignored and the bytes are always a PDF, unlike the SDK's controller, which
		// exports in the format it is given.
		return new ByteArrayInputStream(document.pdf());
	}
}
