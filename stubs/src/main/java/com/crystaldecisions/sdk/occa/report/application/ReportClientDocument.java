// Stand-in for the BI platform's Report Application Server: a Crystal report opened from the CMS stand-in.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.StoredDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class ReportClientDocument {

	private final StoredDocument document;

	public ReportClientDocument(StoredDocument document) {
		this.document = document;
	}

	public void refreshReportDocument() throws ReportSDKException {
		try {
			document.refresh();
		} catch (SDKException e) {
			throw new ReportSDKException(e.getMessage(), e);
		}
	}

	public PrintOutputController getPrintOutputController() {
		return new PrintOutputController(document);
	}

	/** Nothing is held open. */
	public void close() {
	}
}
