// Stand-in for the BI platform's Page Server: a Crystal report opened from the CMS stand-in.
package com.crystaldecisions.sdk.occa.report.reportsource;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.StoredDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ReportSource implements IReportSource {

	private final StoredDocument document;

	public ReportSource(StoredDocument document) {
		this.document = document;
	}

	public void refresh() throws ReportSDKException {
		try {
			document.refresh();
		} catch (SDKException e) {
			throw new ReportSDKException(e.getMessage(), e);
		}
	}

	/** PDF is the only export format. */
	public InputStream export(ExportOptions options, Object context) {
		// The options are ignored and the bytes are always a PDF, unlike the SDK's report source,
		// which exports in the format the options name.
		return new ByteArrayInputStream(document.pdf());
	}

	/** Nothing is held open. */
	public void dispose() {
	}
}
