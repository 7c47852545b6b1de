/*
 * Creates one monitoring probe from command-line options. It logs on, builds either a class-based
 * ProbeBean or a script-based ScriptProbeBean, stores it with Utility.createProbe, and then
 * refreshes the monitoring service. The two processInputParam overloads turn the raw option
 * strings into bean settings or a nested PropertyBag. ProbeCLI.getSession records the session in a
 * static field, so that every later ProbeCLI.printErrorMessage call can log it off before it ends
 * the process. ProbeLocHandler.init must run before any option is built, because every option
 * description and message is a localized label.
 */
package com.torvevia.monitoring.probe.cli;

import com.torvevia.sdk.monitoring.plugin.desktop.monitoringservice.IMonitoringService;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.torvevia.sdk.monitoring.probe.internal.ProbeBean;
import com.torvevia.sdk.monitoring.probe.internal.ScriptProbeBean;
import com.torvevia.sdk.monitoring.probe.internal.Utility;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.io.File;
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
import org.apache.commons.cli.ParseException;

public class ProbeAdd {
	/**
	 * Numeric codes accepted by the type option; main maps 1, 2 and 3 to "diag", "health" and
	 * "hybrid".
	 */
	private static int DIAG = 1;
	private static int HEALTH = 2;
	private static int DIAG_AND_HEALTH = 3;

	public static void main(String[] args) {

		// Initialize the resourcebundle
		ProbeLocHandler.init(Locale.getDefault());

		// create the command line parser
		Options options = new Options();
		// ProbeLocHandler.init has already run at this point, which this label lookup and all the
		// ones below need.
		options.addOption(ProbeCLI.probeHelp, false, ProbeLocHandler.label("ProbeHelp"));

		// Option - ScriptBasedInput
		Option scriptBased = new Option(ProbeCLI.probeScriptType, true, ProbeLocHandler.label("ProbeScriptBased",
				new String[] { ProbeLocHandler.label("ProbeScriptBasedInputs") }));
		// Option const - classname
		Option classNameOpt = new Option(ProbeCLI.probeClassName, true, ProbeLocHandler.label("ProbeClass"));
		// The group is required and commons-cli lets only one of its options be chosen, so exactly
		// one of scriptbasedinput or classname must be given. If neither is given, parse throws
		// MissingOptionException.
		OptionGroup grp = new OptionGroup();
		grp.addOption(scriptBased);
		grp.addOption(classNameOpt);
		grp.setRequired(true);

		// Option const - username, password, cms
		Option userName = new Option(ProbeCLI.probeUserName, true, ProbeLocHandler.label("ProbeUser"));
		userName.setRequired(true);
		Option pwd = new Option(ProbeCLI.probePassword, true, ProbeLocHandler.label("ProbePass"));
		pwd.setRequired(true);
		Option cms = new Option(ProbeCLI.probeCMS, true, ProbeLocHandler.label("ProbeCms"));
		cms.setRequired(true);
		// auth optional
		Option auth = new Option(ProbeCLI.probeAuth, true, ProbeLocHandler.label("ProbeAuth"));
		auth.setRequired(false);
		// ipparam as optional
		options.addOption(ProbeCLI.probeInputParam, true, ProbeLocHandler.label("ProbeInput"));

		Option probeNameOpt = new Option(ProbeCLI.probeName, true, ProbeLocHandler.label("ProbeCLIName"));
		probeNameOpt.setRequired(true);
		Option probeTimeOut = new Option(ProbeCLI.probeTimeout, true, ProbeLocHandler.label("ProbeTimeout"));
		probeTimeOut.setRequired(true);
		// Optional; when it is absent, main uses the "diag" probe type.
		Option probeType = new Option(ProbeCLI.probeType, true, ProbeLocHandler.label("ProbeType"));
		probeType.setRequired(false);

		options.addOption(userName);
		options.addOption(pwd);
		options.addOption(probeNameOpt);
		options.addOption(probeTimeOut);
		options.addOption(cms);
		options.addOption(auth);
		options.addOption(probeType);
		options.addOptionGroup(grp);

		BasicParser parser = new BasicParser();
		String user = null;
		String password = null;
		String authType = null;
		String cmsName = null;
		IInfoStore infostore = null;
		IEnterpriseSession entSession = null;
		String type = null;
		// Check is help, or -help is in args to print the command line help
		// correctly.
		ProbeCLI.checkHelpOption("ProbeAdd", args, options);
		// Help is checked before this parse because a bare -help lacks the required options, and
		// parse would then throw MissingOptionException instead of printing usage.
		try {
			CommandLine cl = parser.parse(options, args);
			user = cl.getOptionValue(ProbeCLI.probeUserName);
			password = cl.getOptionValue(ProbeCLI.probePassword);
			cmsName = cl.getOptionValue(ProbeCLI.probeCMS);
			if (cl.hasOption(ProbeCLI.probeAuth)) {
				authType = cl.getOptionValue(ProbeCLI.probeAuth);
			} else {
				authType = "secEnterprise";
			}
			if (cl.hasOption(ProbeCLI.probeType)) {
				try {
					// Example: "-type 3" gives "hybrid". "-type 4" and "-type x" both reach
					// printErrorMessage, which exits with status 1.
					int t = Integer.valueOf(cl.getOptionValue(ProbeCLI.probeType));
					if (t == DIAG) {
						type = "diag";
					} else if (t == HEALTH) {
						type = "health";
					} else if (t == DIAG_AND_HEALTH) {
						type = "hybrid";
					} else {
						ProbeCLI.printErrorMessage(ProbeLocHandler.label("ProbeTypeError"));
					}
				} catch (NumberFormatException ex) {
					ProbeCLI.printErrorMessage(ProbeLocHandler.label("ProbeTypeError"));
				}
			} else {
				type = "diag";
			}
			try {
				ProbeCLI.printMessage(ProbeLocHandler.label("Command",
						new String[] { "ProbeAdd" }));
				ProbeCLI.printMessage(ProbeLocHandler.label("LoggingOn", new String[] { user }));

				// getSession also stores the session in ProbeCLI, so any later printErrorMessage
				// logs it off before exiting.
				entSession = ProbeCLI.getSession(user, password, cmsName, authType);
				infostore = (IInfoStore) entSession.getService("InfoStore");
			} catch (SDKException ex) {
				// printErrorMessage never returns, so a logon failure stops the tool before
				// infostore is used.
				ProbeCLI.printErrorMessage(ex.getLocalizedMessage());
			}

			String name = null;
			String className = null;
			Integer timeout = null;
			String inputParam = null;
			String scriptInputParamOptValue = null;
			boolean isScriptBased = false;
			name = cl.getOptionValue(ProbeCLI.probeName);

			// A value for scriptbasedinput marks the probe as script-based; the option group then
			// guarantees that classname is null.
			scriptInputParamOptValue = cl.getOptionValue(ProbeCLI.probeScriptType);
			if (scriptInputParamOptValue != null) {
				isScriptBased = true;
			}

			className = cl.getOptionValue(ProbeCLI.probeClassName);
			try {
				// Example: "0" or "-5" gives TimeoutInvalid, and "abc" gives TimeoutValErr. Both
				// exit, so timeout is a positive Integer whenever the probe is built below.
				timeout = Integer.valueOf(cl.getOptionValue(ProbeCLI.probeTimeout));
				if (timeout.intValue() <= 0) {
					ProbeCLI.printErrorMessage(ProbeLocHandler.label("TimeoutInvalid"));
				}
			} catch (NumberFormatException ex) {
				ProbeCLI.printErrorMessage(ProbeLocHandler.label("TimeoutValErr"));
			}

			if (cl.hasOption(ProbeCLI.probeInputParam)) {
				inputParam = cl.getOptionValue(ProbeCLI.probeInputParam);
			}

			// A script-based probe ignores inputparam; this only prints a notice and carries on.
			if (isScriptBased && inputParam != null) {
				ProbeCLI.printMessage(ProbeLocHandler.label("IPNotRequiredForSBProbe"));
			}

			try {
				ProbeCLI.printMessage(ProbeLocHandler.label("ProbeCreate"));
				if (!isScriptBased) {
					ProbeBean probeBean = new ProbeBean();
					probeBean.setProbeName(name);
					probeBean.setTimeout(timeout.intValue());
					probeBean.setProbeClassName(className);
					if (cl.hasOption(ProbeCLI.probeInputParam)) {
						// inputparam is parsed only here, for class-based probes, into a
						// PropertyBag of named, typed values.
						probeBean.setInputPropertyBag(processInputParam(inputParam));
					}
					probeBean.setType(type);
					Utility.createProbe(infostore, probeBean);
				} else {
					ScriptProbeBean probeBean = new ScriptProbeBean();
					probeBean.setProbeName(name);
					probeBean.setTimeout(timeout.intValue());
					probeBean.setType(type);
					// Fills the command or script file, virtual-metric and column settings from
					// the scriptbasedinput string.
					probeBean = processInputParam(scriptInputParamOptValue, probeBean);
					Utility.createProbe(infostore, probeBean);
				}
				// The monitoring service is refreshed only after createProbe returns without an
				// exception.
				IMonitoringService monitoringService = (IMonitoringService) entSession
						.getService("MON.MonitoringService");
				monitoringService.refresh();
			} catch (Exception ex) {

				// Any failure in building, storing or refreshing ends the tool here, so the
				// success message below prints only when all of them worked.
				ProbeCLI.printErrorMessage(ex.getLocalizedMessage());
			}

			ProbeCLI.printMessage(ProbeLocHandler.label("ProbeAdded"));

		} catch (ParseException ex) {
			String message = "";
			// For a missing required option, the usage text is appended to the error. printHelp
			// uses width 100, left padding 0, description padding 1 and an automatic usage line.
			if (ex instanceof MissingOptionException) {
				message = ProbeCLI.constructArgMissing(ex.getMessage());
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				HelpFormatter f = new HelpFormatter();
				f.printHelp(printWriter, 100, "probeAdd", "", options, 0, 1, "", true);
				message = message + "\n\n" + writer.toString();
			} else {
				message = ex.getLocalizedMessage();
			}

			ProbeCLI.printErrorMessage(message);
			return;
		} finally {
			// Runs after a successful run. Error paths go through printErrorMessage, whose
			// System.exit skips this block.
			entSession.logoff();
		}
	}

	/**
	 * Parses "key=value" pairs separated by ";" into the bean, matching keys case-insensitively
	 * and ignoring unknown keys. Example: "CommandLine=ps
	 * -ef;EnableVirtualMetrics=true;Delimiter=," sets a command-line probe with command "ps -ef",
	 * virtual metrics on and delimiter ",".
	 */
	private static ScriptProbeBean processInputParam(String inputParam, ScriptProbeBean probeBean) {
		String[] params = inputParam.split(";");
		String[] param = new String[0];
		// CommandLine and ScriptUpload exclude each other; the second of them to appear causes
		// ScriptInputTypeError.
		boolean cmdOrFileDecided = false;
		int i = 0;
		try {
			for (i = 0; i < params.length; i++) {
				param = params[i].split("=");
				// A value that itself contains "=", or an entry with no "=", does not split into
				// exactly two parts and is reported with its key.
				if (param.length != 2) {
					ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputsError",
							new String[] { param[0] }));
				}
				if ("CommandLine".equalsIgnoreCase(param[0])) {
					// scriptbased probe
					if (!cmdOrFileDecided) {
						cmdOrFileDecided = true;
					} else {

						ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputTypeError"));
					}
					probeBean.setCommandLine(true);
					probeBean.setCommand(param[1]);
				} else if ("ScriptUpload".equalsIgnoreCase(param[0])) {
					// script file must be used
					if (!cmdOrFileDecided) {
						cmdOrFileDecided = true;
					} else {

						ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputTypeError"));
					}
					probeBean.setCommandLine(false);
					// The full path is kept as the script file, while only its last path element
					// becomes the file name.
					File scriptFile = new File(param[1]);
					probeBean.setScriptFile(scriptFile);
					probeBean.setFilename(scriptFile.getName());
				} else if ("EnableVirtualMetrics".equalsIgnoreCase(param[0])) {
					probeBean.setEnableVM(Boolean.parseBoolean(param[1]));
				} else if ("Delimiter".equalsIgnoreCase(param[0])) {
					probeBean.setDelimiter(param[1]);
				} else if ("ProbeOutputType".equalsIgnoreCase(param[0])) {
					// ProbeOutputType is read as a boolean that says whether the first output row
					// holds column names.
					probeBean.setFirstRowColNames(Boolean.parseBoolean(param[1]));
				} else if ("AnchorColumn".equalsIgnoreCase(param[0])) {
					// A non-numeric value throws NumberFormatException, which the catch below
					// reports before exiting.
					probeBean.setAnchorCol(Integer.parseInt(param[1]));
				} else if ("MetricColumns".equalsIgnoreCase(param[0])) {
					probeBean.setMetricCols(param[1]);
				}

			}
			// validate if the command or script file is not specified
			if (probeBean.getCommand().length() == 0 && probeBean.getFilename().length() == 0) {
				// Reached when neither CommandLine nor ScriptUpload gave a non-empty value, so the
				// probe would have nothing to run.
				String args = "CommandLine".toLowerCase() + "|" + "ScriptUpload".toLowerCase();
				ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputsMissingError",
						new String[] { args }));
			}
			// Virtual metrics need a delimiter to split the script output.
			if (probeBean.isEnableVM() && probeBean.getDelimiter().length() <= 0) {
				ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputsMissingError",
						new String[] { "Delimiter".toLowerCase() }));
			}
			// When the first row holds column names, an anchor column (-1 counts as unset) and
			// metric columns are both required. Each missing one is reported, but
			// printErrorMessage exits on the first.
			if (probeBean.isFirstRowColNames()) {
				if (probeBean.getAnchorCol().intValue() == -1 || probeBean.getMetricCols().length() <= 0) {
					if (probeBean.getAnchorCol().intValue() == -1) {
						ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputsMissingError",
								new String[] { "AnchorColumn".toLowerCase() }));
					}
					if (probeBean.getMetricCols().length() == 0) {
						ProbeCLI.printErrorMessage(ProbeLocHandler.label("ScriptInputsMissingError",
								new String[] { "MetricColumns".toLowerCase() }));
					}
				}
			}
		} catch (Exception ex) {
			// Any exception during parsing or validation is printed, and the process exits.
			String message = ex.getLocalizedMessage();
			ProbeCLI.printErrorMessage(message);
		}
		return probeBean;
	}

	/**
	 * This method converts the ";"-separated parameter string, each entry
	 * written as name:datatype:value[:encrypted], to a Property bag holding
	 * one Property bag per parameter.
	 * 
	 * @param inputParam
	 *            parameters
	 * @return Passed param values as PropertyBag.
	 * @assumption Parameters are in their natural order. i.e names followed by
	 *             datatype followed values.
	 */
	public static PropertyBag processInputParam(String inputParam) {
		// Example: "count:Integer:5;pwd:String:x:true" gives bag "1" with SI_NAME count and
		// SI_VALUE 5, bag "2" with SI_NAME pwd and value "x" added with flag 0x800000, and
		// SI_TOTAL 2.
		String[] params = inputParam.split(";");
		PropertyBag inputParamBag = new PropertyBag();
		Object value = null;
		boolean isEncrypted = false;
		String[] param = new String[0];
		int i = 0;
		// Nested bags are keyed "1", "2" and so on, so bagCount is one past the number already
		// stored.
		int bagCount = 1;
		try {
			for (i = 0; i < params.length; i++) {
				// Reset on each entry so one parameter's encryption flag never carries over to the
				// next.
				isEncrypted = false;
				param = params[i].split(":");
				// An entry with fewer than three parts throws ArrayIndexOutOfBoundsException here
				// or below; it is caught and reported as InputParamErr.
				if ("Integer".equalsIgnoreCase(param[1])) {
					value = Integer.valueOf(param[2]);
				} else if ("Boolean".equalsIgnoreCase(param[1])) {
					value = Boolean.valueOf(param[2]);
				} else if ("String".equalsIgnoreCase(param[1])) {
					value = param[2];
				} else if ("Long".equalsIgnoreCase(param[1])) {
					value = Long.valueOf(param[2]);
				} else {
					// An unsupported datatype such as "Double" exits before any bag is built for
					// it.
					ProbeCLI.printErrorMessage(ProbeLocHandler.label("TypeNotValid",
							new String[] { param[1] }));
				}
				// The optional fourth part decides whether the value is stored through addItem
				// with the flag, rather than through setProperty.
				if (param.length > 3) {
					isEncrypted = Boolean.valueOf(param[3]);
				}
				PropertyBag paramBag = new PropertyBag();
				paramBag.setStringHandler(StringHandlerFactory.getDefaultStringHandler());
				paramBag.setProperty(PropertyIDs.SI_NAME, param[0]);
				if (!isEncrypted) {
					paramBag.setProperty(PropertyIDs.SI_VALUE, value);
				} else {
					paramBag.addItem(PropertyIDs.SI_VALUE, value, 0x800000);
				}
				inputParamBag.setProperty(PropertyIDs.define(String.valueOf(bagCount)), paramBag);
				bagCount = bagCount + 1;
			}
		} catch (Exception ex) {
			// i still indexes the entry that failed, so the error names that exact entry.
			ProbeCLI.printErrorMessage(ProbeLocHandler
					.label("InputParamErr", new String[] { params[i] }));
		}
		// The total is the count of nested bags; for "a:Long:7" it is 1.
		inputParamBag.setProperty(PropertyIDs.SI_TOTAL, new Integer(bagCount - 1));
		return inputParamBag;
	}
}
