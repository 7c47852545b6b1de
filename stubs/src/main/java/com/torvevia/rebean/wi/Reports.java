// Stand-in for the BI platform's Web Intelligence SDK: the reports of a document; the stand-in's
// documents hold one.
package com.torvevia.rebean.wi;

import java.util.List;

public class Reports {

	private final List<Report> reports;

	Reports(List<Report> reports) {
		this.reports = reports;
	}

	public Report getItem(int index) {
		return reports.get(index);
	}
}
