// Stand-in for the BI platform's Web Intelligence SDK: a document opened in the report engine.
package com.torvevia.rebean.wi;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.StoredDocument;

import java.util.List;
import java.util.Properties;

public class DocumentInstance {

	private final StoredDocument document;

	DocumentInstance(StoredDocument document) {
		this.document = document;
	}

	/** The document's name and author (createdby). */
	public Properties getProperties() {
		Properties properties = new Properties();
		properties.setProperty("name", document.getObject().getTitle());
		properties.setProperty("createdby", document.getObject().data().optString("SI_OWNER"));
		return properties;
	}

	public void refresh() throws SDKException {
		document.refresh();
	}

	public Reports getReports() {
		return new Reports(List.of(new Report(document)));
	}

	/** An HTMLView for DHTML, a BinaryView for XLS and PDF. */
	public Object getView(OutputFormatType format) {
		return view(document, format);
	}

	/** Nothing is held open. */
	public void closeDocument() {
	}

	static Object view(StoredDocument document, OutputFormatType format) {
		switch (format) {
		case DHTML:
			return new HTMLView(document.html());
		case XLS:
			return new BinaryView(document.xls());
		default:
			return new BinaryView(document.pdf());
		}
	}
}
