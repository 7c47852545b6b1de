// Stand-in for the BI platform's Web Intelligence SDK: an XLS or PDF view of a document.
package com.torvevia.rebean.wi;

public class BinaryView {

	private final byte[] content;

	BinaryView(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}
