/*
 * Runs one diagnostic probe from the command line. It parses the logon and probe options, then
 * logs on to the CMS and finds the probe by one of name, CUID or numeric id. It then executes the
 * probe with the session, prints its diagnostic messages and saves the same text as a UTF-8 text
 * file. The session is declared outside the try blocks so that the outer finally can log it off on
 * every path, including parse failures and the early return.
 */
package com.torvevia.monitoring.probe.cli;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The Class ProbeRun executes the diagnostic probe specified by user. The valid
 * diagnostic probe could be specified by name, cuid or id.<br>
 * <br>
 * Diagnostic results will be written to a file in the result directory (or the
 * current working directory if none is given) after the diagnostic probe is
 * executed.
 */

public class ProbeRun
{
	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String args[])
	{
		ProbeLocHandler.init(Locale.getDefault());
		BasicParser parser = new BasicParser();
		String userName = null;
		String password = null;
		String cmsName = null;
		String authType = null;
		IInfoStore infostore = null;
		IEnterpriseSession entSession = null;
		String resultDir = null;

		Options options = new Options();
		options.addOption(ProbeCLI.probeHelp, false, ProbeLocHandler
			.label("ProbeHelp"));

		Option user = new Option(ProbeCLI.probeUserName, true, ProbeLocHandler
			.label("ProbeUser"));
		// Marking user, password and CMS as required makes parse throw MissingOptionException when
		// any is absent, which the catch below turns into a usage listing.
		user.setRequired(true);
		Option pwd = new Option(ProbeCLI.probePassword, true, ProbeLocHandler
			.label("ProbePass"));
		pwd.setRequired(true);
		Option cms = new Option(ProbeCLI.probeCMS, true, ProbeLocHandler
			.label("ProbeCms"));
		cms.setRequired(true);
		Option auth = new Option(ProbeCLI.probeAuth, true, ProbeLocHandler
			.label("ProbeAuth"));
		auth.setRequired(false);

		// Only one of the following options can be present
		OptionGroup probeDetails = new OptionGroup();
		Option probeName = new Option(ProbeCLI.probeName, true, ProbeLocHandler
			.label("ProbeCLIName"));
		Option probeCUID = new Option(ProbeCLI.probeCUID, true, ProbeLocHandler
			.label("ProbeCuid"));
		Option probeID = new Option(ProbeCLI.probeID, true, ProbeLocHandler
			.label("ProbeId"));
		probeDetails.addOption(probeName);
		probeDetails.addOption(probeCUID);
		probeDetails.addOption(probeID);
		// A required group means exactly one of name, CUID or id must be given; commons-cli
		// rejects a second group member with a ParseException.
		probeDetails.setRequired(true);

		options.addOption(user);
		options.addOption(pwd);
		options.addOption(cms);
		options.addOption(auth);
		options.addOptionGroup(probeDetails);
		options.addOption(ProbeCLI.probeResultDir, true, ProbeLocHandler
			.label("ProbeDir"));

		// Runs before parse because, with only the help option given, the required options would
		// make parse throw MissingOptionException.
		ProbeCLI.checkHelpOption("ProbeRun", args, options);

		try
		{
			CommandLine cl = parser.parse(options, args);
			userName = cl.getOptionValue(ProbeCLI.probeUserName);
			password = cl.getOptionValue(ProbeCLI.probePassword);
			cmsName = cl.getOptionValue(ProbeCLI.probeCMS);

			if (cl.hasOption(ProbeCLI.probeAuth))
			{
				authType = cl.getOptionValue(ProbeCLI.probeAuth);
			}
			else
			{
				// When no authentication type is passed, logon uses secEnterprise.
				authType = "secEnterprise";
			}

			try
			{
				ProbeCLI.printMessage(ProbeLocHandler.label("Command", new String[]
				{
					"ProbeRun"
				}));
				ProbeCLI.printMessage(ProbeLocHandler.label("LoggingOn", new String[]
				{
					userName
				}));
				// The inner catch handles any failure from logon, query, probe lookup, execution
				// or file writing, so these print an error rather than the parse usage text.
				entSession = ProbeCLI.getSession(userName, password, cmsName,
					authType);

				infostore = (IInfoStore) entSession.getService("InfoStore");
				String query = "";

				if (cl.hasOption(ProbeCLI.probeName))
				{
					query = ProbeCLI.constructQuery(cl
						.getOptionValue(ProbeCLI.probeName), false);
				}
				else if (cl.hasOption(ProbeCLI.probeCUID))
				{
					query = ProbeCLI.constructQuery(cl
						.getOptionValue(ProbeCLI.probeCUID), true);
				}
				else if (cl.hasOption(ProbeCLI.probeID))
				{
					// A non-numeric id throws NumberFormatException here, which the inner catch
					// reports as an error message.
					query = ProbeCLI.constructQuery(Integer.valueOf(cl
						.getOptionValue(ProbeCLI.probeID)).intValue());
				}
				IProbeInfoObject probeInfoObject = ProbeCLI.getProbeInfoObject(
					infostore, query);

				ProbeCLI.printMessage(ProbeLocHandler.label("ProbeRun",
					new String[]
					{
						probeInfoObject.getTitle()
					}));
				DiagnosticProbeManager probeManager = new DiagnosticProbeManager(
					probeInfoObject);
				IDiagnosticProbeResult probeResult = probeManager
					.execute(entSession);

				ProbeCLI.printMessage(probeResult.getDiagnosticMessages()
					.toString());

				// The result directory falls back to the JVM working directory.
				if (cl.hasOption(ProbeCLI.probeResultDir))
					resultDir = cl.getOptionValue(ProbeCLI.probeResultDir);
				else
					resultDir = System.getProperty("user.dir");

				ProbeCLI.printMessage(ProbeLocHandler.label("ProbeRunLog",
					new String[]
					{
						resultDir
					}));

				// creating result file
				String fileNamePrefix = probeInfoObject.getTitle().replaceAll(
					" ", "");

				String timestamp = "";

				// hh is the 12-hour clock, so a run at 14:05:09 yields 02_05_09 in the time part.
				DateFormat df = new SimpleDateFormat(
					"yyyy_MM_dd_hh_mm_ss");
				timestamp = df.format(new Date());

				// A probe titled "Disk Check" gives a name beginning DiskCheck followed directly
				// by the timestamp.
				String fileName = fileNamePrefix + timestamp;

				ProbeCLI.printMessage(ProbeLocHandler.label("ProbeResultFile",
					new String[]
					{
						fileName
					}));

				// createTempFile inserts a generated number between the prefix and ".txt", so
				// repeated runs with equal timestamps do not overwrite each other. The prefix
				// always meets its three-character minimum because of the timestamp. A missing
				// result directory throws an IOException.
				File file = File.createTempFile(fileName, ".txt", new File(
					resultDir));
				try (FileOutputStream fos = new FileOutputStream(file))
				{
					// Encoding is fixed to UTF-8 so the file content does not depend on the
					// platform default charset.
					fos.write(probeResult.getDiagnosticMessages().toString()
						.getBytes("UTF-8"));
				}

			}
			catch (Exception ex)
			{
				ProbeCLI.printErrorMessage(ex.getLocalizedMessage());
			}

			ProbeCLI.printMessage(ProbeLocHandler.label("ProbeRunSuccess"));
		}
		catch (ParseException ex)
		{
			String message = "";
			if (ex instanceof MissingOptionException)
			{
				message = ProbeCLI.constructArgMissing(ex.getMessage());
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				HelpFormatter f = new HelpFormatter();
				// The usage text uses a width of 100, no left padding and one space before
				// descriptions, and is appended after the missing-argument message.
				f.printHelp(printWriter, 100, "probeRun", "", options, 0, 1,
					"", true);
				message += "\n\n" + writer.toString();
			}
			else
			{
				message = ex.getLocalizedMessage();
			}
			ProbeCLI.printErrorMessage(message);
			// Returning still runs the finally block, but entSession is null on this path, so no
			// logoff happens.
			return;
		}
		finally
		{
			// the session is only set once the logon has succeeded
			if (entSession != null)
				entSession.logoff();
		}
	}
}
