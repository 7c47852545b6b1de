// Stand-in for the BI platform's Web Intelligence report engine: opens documents of the CMS stand-in.
package com.torvevia.rebean.wi;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.StoredDocument;

public class ReportEngine {

	private final IInfoStore infoStore;
	private String locale = "en_US";

	ReportEngine(IInfoStore infoStore) {
		this.infoStore = infoStore;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/** Opens the Web Intelligence document with this id. */
	public DocumentInstance openDocument(int id) throws SDKException {
		IInfoObjects found = infoStore.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + id + " AND SI_KIND='Webi'");
		if (found.size() == 0) {
			throw new SDKException(ServerExceptionCode.ERROR_OBJECT_NOT_FOUND, "No Web Intelligence document has the id "
					+ id + " (locale " + locale + ").");
		}
		return new DocumentInstance(new StoredDocument(infoStore, (IInfoObject) found.get(0)));
	}

	/** Nothing is held open. */
	public void close() {
	}
}
