// Stand-in for the BI platform's client SDK: how a property bag stores its strings.
package com.crystaldecisions.celib.stringhandler;

public interface IStringHandler {

	String normalize(String value);
}
