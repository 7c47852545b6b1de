// Stand-in for the BI platform's Web Intelligence SDK: the session's report engines ("ReportEngines").
package com.torvevia.rebean.wi;

import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

public class ReportEngines {

	public enum ReportEngineType {
		WI_REPORT_ENGINE
	}

	private final IInfoStore infoStore;

	public ReportEngines(IInfoStore infoStore) {
		this.infoStore = infoStore;
	}

	/** The Web Intelligence engine is the only one. */
	public ReportEngine getService(ReportEngineType type) {
		return new ReportEngine(infoStore);
	}

	/** Nothing is held open. */
	public void close() {
	}
}
