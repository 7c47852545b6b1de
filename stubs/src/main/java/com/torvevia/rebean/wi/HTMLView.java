// Stand-in for the BI platform's Web Intelligence SDK: an HTML view of a report.
package com.torvevia.rebean.wi;

public class HTMLView {

	private final String content;

	HTMLView(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
