// Stand-in for the BI platform's Web Intelligence SDK: how a report's HTML view is paged
// (Listing: the whole report on one page, the stand-in's only mode).
package com.torvevia.rebean.wi;

public enum PaginationMode {
	Listing
}
