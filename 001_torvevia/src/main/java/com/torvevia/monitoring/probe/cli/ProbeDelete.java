/*
 * Deletes one probe named by exactly one of name, CUID or ID. It parses the options, logs on
 * through ProbeCLI.getSession, builds a CI_INFOOBJECTS query, and fetches the first match with
 * getProbeInfoObject. It then prints that probe's title, CUID and ID before calling deleteNow.
 * Every error path goes through ProbeCLI.printErrorMessage, which logs off the stored session and
 * exits.
 */
package com.torvevia.monitoring.probe.cli;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class ProbeDelete {
	public static void main(String[] args) {
		// Initialize the resourcebundle
		ProbeLocHandler.init(Locale.getDefault());
		BasicParser parser = new BasicParser();

		String userName = null;
		String password = null;
		String cmsName = null;
		String authType = null;
		IInfoStore infostore = null;
		IEnterpriseSession entSession = null;

		Options options = new Options();
		options.addOption(ProbeCLI.probeHelp, false, ProbeLocHandler.label("ProbeHelp"));
		
		Option user = new Option(ProbeCLI.probeUserName, true, ProbeLocHandler.label("ProbeUser"));
		user.setRequired(true);
		Option pwd = new Option(ProbeCLI.probePassword, true, ProbeLocHandler.label("ProbePass"));
		pwd.setRequired(true);
		Option cms = new Option(ProbeCLI.probeCMS, true, ProbeLocHandler.label("ProbeCms"));
		cms.setRequired(true);
		// auth optional
		Option auth = new Option(ProbeCLI.probeAuth, true, ProbeLocHandler.label("ProbeAuth"));
		auth.setRequired(false);

		// Required group with one-of semantics: exactly one identifier must be given, or parse
		// throws.
		OptionGroup probeDetails = new OptionGroup();
		Option probeName = new Option(ProbeCLI.probeName, true, ProbeLocHandler.label("ProbeCLIName"));
		Option probeCUID = new Option(ProbeCLI.probeCUID, true, ProbeLocHandler.label("ProbeCuid"));
		Option probeID = new Option(ProbeCLI.probeID, true, ProbeLocHandler.label("ProbeId"));
		probeDetails.addOption(probeName);
		probeDetails.addOption(probeCUID);
		probeDetails.addOption(probeID);
		probeDetails.setRequired(true);

		options.addOption(user);
		options.addOption(pwd);
		options.addOption(cms);
		options.addOption(auth);
		options.addOptionGroup(probeDetails);
		// Check is help, or -help is in args to print the command line help
		// correctly.
		ProbeCLI.checkHelpOption("ProbeDelete", args, options);
		try {
			CommandLine cl = parser.parse(options, args);
			// Reached only if parsing succeeded, so every required option is present. The help
			// option then still prints usage and exits with status 0 before logging on.
			if (cl.hasOption(ProbeCLI.probeHelp)) {
				HelpFormatter f = new HelpFormatter();
				f.printHelp("ProbeDelete", options);
				System.exit(0);
			}

			userName = cl.getOptionValue(ProbeCLI.probeUserName);
			password = cl.getOptionValue(ProbeCLI.probePassword);
			cmsName = cl.getOptionValue(ProbeCLI.probeCMS);
			if (cl.hasOption(ProbeCLI.probeAuth)) {
				authType = cl.getOptionValue(ProbeCLI.probeAuth);
			} else {
				// The same default authentication as ProbeAdd when auth is absent.
				authType = "secEnterprise";
			}

			try {
				ProbeCLI.printMessage(ProbeLocHandler.label("Command",
						new String[] { "ProbeDelete" }));
				ProbeCLI.printMessage(ProbeLocHandler.label("LoggingOn", new String[] { userName }));

				// Stores the session in ProbeCLI, so printErrorMessage logs it off on any later
				// error.
				entSession = ProbeCLI.getSession(userName, password, cmsName, authType);
				infostore = (IInfoStore) entSession.getService("InfoStore");
			} catch (SDKException ex) {
				ProbeCLI.printErrorMessage(ex.getLocalizedMessage());
			}

			String query = "";
			// The option group allows only one identifier, so exactly one branch builds the query.
			if (cl.hasOption(ProbeCLI.probeName)) {
				query = ProbeCLI.constructQuery(cl.getOptionValue(ProbeCLI.probeName), false);
			} else if (cl.hasOption(ProbeCLI.probeCUID)) {
				query = ProbeCLI.constructQuery(cl.getOptionValue(ProbeCLI.probeCUID), true);
			} else if (cl.hasOption(ProbeCLI.probeID)) {
				// A non-numeric id such as "abc" throws NumberFormatException, which the outer
				// catch reports before exiting.
				query = ProbeCLI.constructQuery(Integer.valueOf(cl.getOptionValue(ProbeCLI.probeID)).intValue());
			}

			ProbeCLI.printMessage(ProbeLocHandler.label("ProbeDel"));
			// getProbeInfoObject exits when nothing matches, so probeInfoObject is non-null below.
			IProbeInfoObject probeInfoObject = ProbeCLI.getProbeInfoObject(infostore, query);
			ProbeCLI.printMessage("Probe Name:" + probeInfoObject.getTitle());
			ProbeCLI.printMessage("Probe CUID:" + probeInfoObject.getCUID());
			ProbeCLI.printMessage("Probe ID:" + probeInfoObject.getID());
			// The success message is printed only if deleteNow returns without throwing.
			probeInfoObject.deleteNow();
			ProbeCLI.printMessage(ProbeLocHandler.label("ProbeDelSuccess"));

		} catch (Exception ex) {
			String message = "";
			if (ex instanceof MissingOptionException) {
				message = ProbeCLI.constructArgMissing(ex.getMessage());
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				HelpFormatter f = new HelpFormatter();
				f.printHelp(printWriter, 100, "probeDelete", "", options, 0, 1, "", true);
				message = message + "\n\n" + writer.toString();
			} else {
				message = ex.getLocalizedMessage();
			}
			ProbeCLI.printErrorMessage(message);
			return;
		} finally {
			// Runs after a successful deletion; printErrorMessage's System.exit skips this block
			// on error paths.
			entSession.logoff();
		}
	}
}
