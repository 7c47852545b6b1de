// Stand-in for the BI platform's Web Intelligence SDK: a report of a document.
package com.torvevia.rebean.wi;

import com.crystaldecisions.sdk.occa.infostore.StoredDocument;

public class Report {

	private final StoredDocument document;
	private PaginationMode paginationMode = PaginationMode.Listing;

	Report(StoredDocument document) {
		this.document = document;
	}

	public void setPaginationMode(PaginationMode paginationMode) {
		this.paginationMode = paginationMode;
	}

	/** An HTMLView for DHTML (the whole report: Listing is the only mode), a BinaryView for the other formats. */
	public Object getView(OutputFormatType format) {
		return DocumentInstance.view(document, format);
	}
}
