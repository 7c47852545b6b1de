// Stand-in for the BI platform's client SDK: the default string handler keeps strings in Unicode NFC.
package com.crystaldecisions.celib.stringhandler;

import java.text.Normalizer;

public final class StringHandlerFactory {

	private StringHandlerFactory() {
	}

	public static IStringHandler getDefaultStringHandler() {
		return value -> Normalizer.normalize(value, Normalizer.Form.NFC);
	}
}
