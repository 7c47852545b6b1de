// Stand-in for the BI platform's client SDK: property ids; here an id is its name.
package com.crystaldecisions.sdk.properties.internal;

public final class PropertyIDs {

	public static final String SI_NAME = "SI_NAME";
	public static final String SI_VALUE = "SI_VALUE";
	public static final String SI_TOTAL = "SI_TOTAL";

	private PropertyIDs() {
	}

	public static String define(String name) {
		// Here an id is the name itself, unlike the SDK, where define gives an Integer id.
		return name;
	}
}
