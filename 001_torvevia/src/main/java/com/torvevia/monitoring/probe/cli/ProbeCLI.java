/*
 * Shared helpers for the probe command-line tools: option names, logon, printing, query building,
 * probe lookup and the help check. getSession stores the logged-on session in a static field, and
 * printErrorMessage uses that field to log off before exiting. Callers must log on through
 * getSession for that to happen.
 */
package com.torvevia.monitoring.probe.cli;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class ProbeCLI {

	/**
	 * Option names read by ProbeAdd and ProbeDelete both to declare and to read options. Changing
	 * one changes the flag users type in both tools.
	 */
	public static String probeCommandOption = "command";
	public static String probeName = "name";
	public static String probeClassName = "classname";
	public static String probeScriptType = "scriptbasedinput";
	public static String probeTimeout = "timeout";
	public static String probeHelp = "help";
	public static String probeInputParam = "inputparam";
	public static String probeCUID = "cuid";
	public static String probeID = "id";
	public static String probeResultDir = "resultdir";
	public static String probeUserName = "username";
	public static String probePassword = "password";
	public static String probeCMS = "cms";
	public static String probeAuth = "auth";
	public static String probeType = "type";

	// the tool's session, logged off when an error ends the tool
	private static IEnterpriseSession session = null;

	/**
	 * This method gets a log on session for specified User.
	 * 
	 * @param userName
	 * @param password
	 * @param cmsName
	 * @param authType
	 * @return the logged-on session
	 * @throws SDKException
	 */
	public static IEnterpriseSession getSession(String userName, String password, String cmsName, String authType)
			throws SDKException {
		// The session is kept in the static field so that printErrorMessage can log it off even
		// when a caller never reaches its own logoff.
		IEnterpriseSession entSession = CrystalEnterprise.getSessionMgr().logon(userName, password, cmsName, authType);
		session = entSession;
		return entSession;
	}

	public static String constructArgMissing(String message) {
		// Wraps the parser's missing-option text in the localized ArgsMissing message.
		message = ProbeLocHandler.label("ArgsMissing", new String[] { message });
		return message;
	}

	/**
	 * This method prints the passed message to standard output.
	 * 
	 * @param message
	 *            the message to print.
	 */
	public static void printMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Prints to standard error, logs off any stored session and exits with status 1. It never
	 * returns, so callers can treat the code after it as the no-error path.
	 */
	public static void printErrorMessage(String message) {
		System.err.println(ProbeLocHandler.label("Error", new String[] { message }));
		if (session != null)
			session.logoff();
		System.exit(1);
	}

	public static String constructQuery(int id) {
		// Example: id 42 gives "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=42".
		String query = "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID="+id;
		return query;
	}

	public static String constructQuery(String param, boolean isCUID) {
		String query = "SELECT * FROM CI_INFOOBJECTS";
		String whereClause = " WHERE ";
		if (isCUID) {
			// Single quotes are doubled inside the literal: O'Brien becomes 'O''Brien'.
			whereClause = whereClause + "SI_CUID='" + param.replace("'", "''") + "'";
		} else {
			// Name lookups are limited to objects whose SI_INSTANCE is false.
			whereClause = whereClause + "SI_NAME='" + param.replace("'", "''") + "' AND SI_INSTANCE= 'false'";
		}
		return query + whereClause;
	}

	public static IProbeInfoObject getProbeInfoObject(IInfoStore infostore, String query) {

		IProbeInfoObject probeInfoObject = null;
		IInfoObjects infoObjects = null;
		try {
			infoObjects = infostore.query(query);
		} catch (SDKException e) {
			ProbeCLI.printErrorMessage(ProbeLocHandler.label("InfoObjRetErr"));
		}
		// With no match the tool exits; with several, only the first is returned.
		if (infoObjects.size() < 1) {
			ProbeCLI.printErrorMessage(ProbeLocHandler.label("InfoObjNotFound"));
		} else {
			probeInfoObject = (IProbeInfoObject) infoObjects.get(0);
		}
		return  probeInfoObject;
	}
	
	public static void checkHelpOption(String command, String [] args,Options options)
	{
		for (int i = 0; i < args.length; i++)
		 {
			 // Only the exact token "-help" is matched here; it prints the usage and exits with
			 // status 0.
			 if ("-help".equals(args[i])) {
				 HelpFormatter f = new HelpFormatter();
				 f.printHelp(command, options);
				 System.exit(0);
			 }
		}
		 
	}
}
