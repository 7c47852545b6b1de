// Stand-in for the BI platform's Web Intelligence SDK: the formats of a document's views.
package com.torvevia.rebean.wi;

public enum OutputFormatType {
	DHTML, XLS, PDF
}
