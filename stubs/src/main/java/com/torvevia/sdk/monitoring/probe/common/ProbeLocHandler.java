// Stand-in for the BI platform's monitoring SDK: formats the texts of ProbeMessages.properties.
package com.torvevia.sdk.monitoring.probe.common;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class ProbeLocHandler {

	private static final String BUNDLE = "com.torvevia.sdk.monitoring.probe.common.ProbeMessages";

	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, Locale.getDefault());

	private ProbeLocHandler() {
	}

	public static void init(Locale locale) {
		bundle = ResourceBundle.getBundle(BUNDLE, locale);
	}

	/** The session stand-in keeps no locale of its own: it is this machine's. */
	public static Locale getLocale(IEnterpriseSession session) {
		return Locale.getDefault();
	}

	public static String label(String key) {
		return label(key, new String[0]);
	}

	public static String label(String key, String[] args) {
		return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
	}
}
