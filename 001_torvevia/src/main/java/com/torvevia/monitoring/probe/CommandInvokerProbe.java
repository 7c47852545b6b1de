/*
 * Runs a configured command line or uploaded script and turns its text output into named metrics.
 * Both entry points read the probe's input properties through getParamValue, choose the command,
 * run it with ScriptExecutor, then parse the output with readCommandOutput (tabular) or
 * readHorizontalTwoColumnOutput (name/value lines). The resulting name-to-value map is written by
 * createJSONString as JSON array text and parsed back. Each entry's value is stripped of its unit
 * and converted to a number by getValueFromStringValue. The health probe stores the entries as
 * virtual metrics on its result, while the diagnostic probe lists them in one message.
 */
package com.torvevia.monitoring.probe;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.sdk.monitoring.exception.MonitoringException;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.AbstractProbe;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.HealthProbeResult;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbe;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.IHealthProbe;
import com.torvevia.sdk.monitoring.probe.IHealthProbeResult;
import com.torvevia.sdk.monitoring.probe.IVirtualMetric;
import com.torvevia.sdk.monitoring.probe.ProbeLogger;
import com.torvevia.sdk.monitoring.probe.ScriptExecutor;
import com.torvevia.sdk.monitoring.probe.VirtualMetric;
import com.torvevia.sdk.monitoring.probe.common.ProbeLocHandler;
import com.crystaldecisions.celib.properties.Property;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IFiles;
import com.crystaldecisions.sdk.occa.infostore.IRemoteFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandInvokerProbe extends AbstractProbe implements IHealthProbe, IDiagnosticProbe {

	private static final ILogger PROBELOG = ProbeLogger.getLogger();

	// This variable stores the Probe configuration details into an object
	private IProbeInfoObject probeObj = null;

	public CommandInvokerProbe(IProbeInfoObject probeInfoObject) {
		super(probeInfoObject);
	}

	/**
	 * Any exception from reading properties, running the command or parsing gives a failed result
	 * carrying that exception; metrics already placed before the failure stay in the map set on
	 * the result.
	 */
	public IHealthProbeResult executeHealthProbe(IEnterpriseSession session) {
		probeObj = getProbeInfoObject();
		IHealthProbeResult result = new HealthProbeResult(probeObj);
		String cmd = "";
		IFiles files = null;
		Iterator<IRemoteFile> iter = null;
		IRemoteFile file = null;
		String cmdOutput = null;
		boolean isScript = false;

		try {
			ScriptExecutor se = new ScriptExecutor();
			// get command line of the probe
			Map<String, Property> inputProps = probeObj.getInputProperties();

			// ProbeInputType picks the source: ScriptUpload runs an attached file's path as a
			// script, CommandLine runs the CommandLine property text, and any other value leaves
			// cmd as the empty string.
			String PropProbeInputType = (String) getParamValue(inputProps.get("ProbeInputType"));
			if ("ScriptUpload".equalsIgnoreCase(PropProbeInputType)) {
				isScript = true;
				files = getProbeInfoObject().getFiles();
				if (files.size() != 0) {
					iter = files.iterator();

					// Only the first attached file is used, even when more are attached.
					if (iter.hasNext()) {
						file = iter.next();
					}
					cmd = file.getFilePath();
				}
			} else if ("CommandLine".equalsIgnoreCase(PropProbeInputType)) {
				cmd = (String) getParamValue(inputProps.get("CommandLine"));
			}

			// execute the command and get the output
			cmdOutput = se.executeCommandLine(cmd, isScript);
			// Read command line output
			Map<String, Object> outputMap = readCommandOutput(cmdOutput);

			// The map becomes an array of {MetricName, MetricValue, MetricUnit} objects, each unit
			// taken from the suffix of the raw value.
			String finaloutput = createJSONString(outputMap);

			Map<String, IVirtualMetric> vMetricsMap = result.getProbeMetrics();
			// A new map is created only when the result has none, so these metrics are added
			// alongside any already present.
			if (vMetricsMap == null) {
				vMetricsMap = new HashMap<String, IVirtualMetric>();
			}

			JSONArray jArr = new JSONArray(finaloutput);
			IVirtualMetric resultMetric = null;
			for (int s = 0; s < jArr.length(); s++) {
				JSONObject jobj = (JSONObject) jArr.get(s);

				// The metric name is passed as both of the first two arguments; the unit is the
				// suffix found by getUnitFromMetric, or empty when none matched.
				resultMetric = new VirtualMetric(jobj.get("MetricName").toString(), jobj.get("MetricName").toString(),
						jobj.get("MetricUnit").toString());
				String metricValue = (String) jobj.get("MetricValue");
				Object val = getValueFromStringValue(metricValue);

				resultMetric.setValue(val);

				vMetricsMap.put(jobj.get("MetricName").toString(), resultMetric);

				// The map is set on the result after every metric, not once after the loop.
				result.setProbeMetricsMap(vMetricsMap);

			}
			result.probeSucceeded();
		} catch (Exception e) {
			PROBELOG.error(e.getLocalizedMessage());
			result.probeFailed();
			result.setException(e);
		}

		return result;

	}

	/**
	 * Removes all whitespace and commas, then cuts a two-character suffix (KB, MB, GB, sz) or else
	 * a one-character suffix (K, %). For example "1,024 KB" becomes "1024" and "85 %" becomes
	 * "85"; any other suffix is left in place.
	 */
	private String seperateMetricValueFromUnit(String metricValue) {

		metricValue = metricValue.replaceAll("\\s+", "");

		metricValue = metricValue.replaceAll(",", "");

		if ((metricValue.endsWith("KB")) || (metricValue.endsWith("MB")) || (metricValue.endsWith("GB"))
				|| (metricValue.endsWith("sz"))) {
			int len = metricValue.length();
			metricValue = metricValue.substring(0, len - 2);
		}

		else if ((metricValue.endsWith("K")) || (metricValue.endsWith("%"))) {
			int len = metricValue.length();
			metricValue = metricValue.substring(0, len - 1);
		}

		return metricValue;

	}

	/**
	 * Tries Integer, then Long, then Double, then Float on the unit-stripped text and returns the
	 * first that parses, otherwise the stripped string itself. For example "3,000,000,000"
	 * overflows Integer and becomes Long 3000000000, and "12.5MB" becomes Double 12.5.
	 */
	private Object getValueFromStringValue(String metricValue) {

		metricValue = seperateMetricValueFromUnit(metricValue);

		try {
			return Integer.valueOf(metricValue);
		} catch (Exception e) {
			try {
				return Long.valueOf(metricValue);
			} catch (Exception e1) {
				try {
					return Double.valueOf(metricValue);
				} catch (Exception e2) {
					try {
						return Float.valueOf(metricValue);
					} catch (Exception e3) {
						return metricValue;
					}
				}
			}
		}

	}

	/**
	 * Builds the JSON array text by hand, quoting each key, value and unit with JSONObject.quote
	 * and putting a comma after every entry except the last. Entries follow the HashMap's
	 * iteration order, and an empty map yields "[]". Values are cast to String for the unit
	 * lookup, so the map must hold strings, as both readers produce.
	 */
	private String createJSONString(Map<String, Object> outputMap) {
		String JSONString = "[";
		Iterator<String> iter = outputMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = outputMap.get(key);
			String unit = getUnitFromMetric((String) value);
			if (iter.hasNext()) {
				JSONString = JSONString + "{MetricName:" + JSONObject.quote(key) + "," + "MetricValue:"
						+ JSONObject.quote(value.toString()) + "," + "MetricUnit:" + JSONObject.quote(unit) + "},";
			} else {

				JSONString = JSONString + "{MetricName:" + JSONObject.quote(key) + "," + "MetricValue:"
						+ JSONObject.quote(value.toString()) + "," + "MetricUnit:" + JSONObject.quote(unit) + "}";
			}
		}
		JSONString = JSONString + "]";

		return JSONString;

	}

	/**
	 * Applies the same whitespace and comma removal and the same suffix tests as
	 * seperateMetricValueFromUnit, returning the suffix that method cuts off, or "" when none
	 * matches; "85 %" gives "%" and "512 MB" gives "MB". The two methods must keep identical
	 * suffix lists.
	 */
	private String getUnitFromMetric(String metricValue) {
		String unit = "";

		metricValue = metricValue.replaceAll("\\s+", "");

		metricValue = metricValue.replaceAll(",", "");

		if ((metricValue.endsWith("KB")) || (metricValue.endsWith("MB")) || (metricValue.endsWith("GB"))
				|| (metricValue.endsWith("sz"))) {
			int len = metricValue.length();
			unit = metricValue.substring(len - 2);
		}

		else if ((metricValue.endsWith("K")) || (metricValue.endsWith("%"))) {
			int len = metricValue.length();
			unit = metricValue.substring(len - 1);
		}

		return unit;

	}

	/**
	 * This method reads the command output and stores the metrics into a map
	 * of metric names to metric values.
	 * 
	 * @param cmdOutput
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> readCommandOutput(String cmdOutput) throws Exception {
		try {
			Map<String, Object> metricsMap = new HashMap<String, Object>();
			probeObj = getProbeInfoObject();
			Map<String, Property> propMap = probeObj.getInputProperties();

			// The delimiter is a regular expression passed to String.split; when it is blank, any
			// run of whitespace separates fields.
			String delimiter = (String) getParamValue(propMap.get("Delimiter"));
			if (delimiter == null || delimiter.length() == 0) {
				delimiter = "\\s+";
			}

			String[] metricNames = null;

			boolean columnNames = false;
			String probeOutputType = (String) getParamValue(propMap.get("ProbeOutputType"));

			// Only the value TabularOutput selects tabular parsing; any other or missing value
			// uses two-column parsing.
			if (probeOutputType != null && "TabularOutput".equalsIgnoreCase(probeOutputType)) {
				columnNames = true;
			}

			if (columnNames) {
				// AnchorColumn and the MetricColumns entries are 1-based column numbers.
				// MetricColumns is a comma list such as "2,4"; entries are not trimmed, so "2, 4"
				// throws NumberFormatException from parseInt.
				int anchorColumn = (Integer) getParamValue(propMap.get("AnchorColumn"));
				String cols = (String) getParamValue(propMap.get("MetricColumns"));

				String[] colArr = cols.split(",");
				int[] colNoArr = new int[colArr.length];
				for (int j = 0; j < colArr.length; j++) {
					int no = Integer.parseInt(colArr[j]);
					colNoArr[j] = no;
				}

				// Lines are split on CRLF only, and the first line is the header holding column
				// names.
				String linesArr[] = cmdOutput.split("\r\n");
				metricNames = linesArr[0].split(delimiter);
				// Only anchors past the header width are rejected here; a zero or negative anchor
				// raises an index exception when the key is built, and the catch below reports
				// that as OutputConfigurationError.
				if (anchorColumn > metricNames.length) {
					PROBELOG.error(ProbeLocHandler.label("AnchorColumnError"));
					throw new MonitoringException(ProbeLocHandler.label("AnchorColumnError"));
				}

				for (int i = 1; i < linesArr.length; i++) {

					String line = linesArr[i];
					// Quotes are removed from the whole data line before it is split, while header
					// names are unquoted one by one when the key is built.
					line = line.replaceAll("\"", "");
					String[] metricValArr = line.split(delimiter);
					for (int k = 0; k < colNoArr.length; k++) {
						int metricindex = colNoArr[k] - 1;
						if (metricindex >= metricNames.length) {
							PROBELOG.error(ProbeLocHandler.label("RangeError"));
							throw new MonitoringException(ProbeLocHandler.label("RangeError"));
						}
						// The key joins the anchor column's header, this row's anchor value and
						// the metric column's header with underscores. With header "Name Size
						// Used", row "db1 40KB 12KB", AnchorColumn 1 and MetricColumns "3", the
						// key is Name_db1_Used and the value is 12KB. Rows with the same anchor
						// value overwrite earlier ones.
						String metricName = metricNames[anchorColumn - 1].replaceAll("\"", "") + "_"
								+ metricValArr[anchorColumn - 1].replaceAll("\"", "") + "_"
								+ metricNames[metricindex].replaceAll("\"", "");
						String metricValue = metricValArr[metricindex].replaceAll("\"", "");
						metricsMap.put(metricName, metricValue);
					}
				}
			} else { // When the output is not tabular, the
						// readHorizontalTwoColumnOutput method is used to read
						// the cmd output.It expects the output to have only two
						// columns and then read them into map.
				metricsMap = readHorizontalTwoColumnOutput(cmdOutput, delimiter);

			}
			return metricsMap;
		}
		/**
		 * Index out of bounds exception is if the output of the command
		 * contains less number of columns than the column numbers specified in
		 * the MetricColumns property.
		 */
		catch (IndexOutOfBoundsException e) {
			PROBELOG.error(e.getMessage());
			throw new MonitoringException(ProbeLocHandler.label("OutputConfigurationError"));
		}

	}

	/**
	 * This method returns the property value
	 * 
	 * @param prop
	 * @return
	 */
	private Object getParamValue(Property prop) {
		// Container properties give the value of their SI_SAVED_VALUE child, or null when that
		// child is absent; plain properties give their own value. A null prop throws
		// NullPointerException, which the callers' catch blocks turn into a failed result.
		final String savedPropName = "SI_SAVED_VALUE";
		Object result = null;

		// Container properties keep their value in the saved-value sub-property
		if (prop.isContainer()) {
			Property tmp = prop.getPropertyBag().getItem(savedPropName);
			if (tmp != null) {
				result = tmp.getValue();

			}
		} else {
			result = prop.getValue();

		}

		return result;
	}

	/**
	 * This method reads the command output into map if there are two columns in
	 * the output of the command executed.
	 * 
	 * @param cmdOutput
	 * @param delimiter
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> readHorizontalTwoColumnOutput(String cmdOutput, String delimiter) throws Exception {
		// Each CRLF-separated line must split into at least two fields: the first becomes the name
		// and the second the value, with extra fields ignored. A line with a single field, such as
		// a blank line between entries, throws an index exception that is reported as
		// OutputConfigurationError. Repeated names keep the last value.
		try {
			Map<String, Object> metricMap = new HashMap<String, Object>();
			String[] linesArr = cmdOutput.split("\r\n");
			for (int i = 0; i < linesArr.length; i++) {
				String line = linesArr[i];
				String[] metricValArr = line.split(delimiter);
				String metricName = metricValArr[0];
				String metricValue = metricValArr[1];
				metricMap.put(metricName, metricValue);
			}
			return metricMap;
		} catch (IndexOutOfBoundsException e) {
			PROBELOG.error(e.getMessage());
			throw new MonitoringException(ProbeLocHandler.label("OutputConfigurationError"));
		}
	}

	@Override
	public IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session) {
		// Runs the command in the same way as the health probe. Output is parsed only when
		// EnableVirtualMetrics is present and true. When that property is false the message is
		// ProbeRunSuccess, and when it is absent no message is added. Any exception fails the
		// result with the OutputConfigurationError message, whatever its cause.
		IDiagnosticProbeResult result = new DiagnosticProbeResult();
		IProbeInfoObject probeObj = getProbeInfoObject();

		try {
			String cmd = "";
			IFiles files = null;
			Iterator<IRemoteFile> iter = null;
			IRemoteFile file = null;
			ScriptExecutor se = new ScriptExecutor();
			String cmdOutput = null;
			boolean isScript = false;
			// get command line of the probe
			Map<String, Property> inputProps = probeObj.getInputProperties();

			String PropProbeInputType = (String) getParamValue(inputProps.get("ProbeInputType"));
			if ("ScriptUpload".equalsIgnoreCase(PropProbeInputType)) {
				isScript = true;
				files = getProbeInfoObject().getFiles();
				if (files.size() != 0) {
					iter = files.iterator();

					if (iter.hasNext()) {
						file = iter.next();
					}
					cmd = file.getFilePath();
				}
			} else if ("CommandLine".equalsIgnoreCase(PropProbeInputType)) {
				cmd = (String) getParamValue(inputProps.get("CommandLine"));
			}

			// execute the command and get the output
			cmdOutput = se.executeCommandLine(cmd, isScript);
			// Read command line output
			Map<String, Object> outputMap = null;
			Property enableVm = inputProps.get("EnableVirtualMetrics");
			if (enableVm != null) {
				// Unboxing a null saved value throws NullPointerException, which fails the probe
				// through the catch below.
				if ((Boolean) getParamValue(enableVm)) {

					outputMap = readCommandOutput(cmdOutput);
					String finaloutput = createJSONString(outputMap);
					JSONArray jArr = new JSONArray(finaloutput);

					String str = "\n";

					for (int s = 0; s < jArr.length(); s++) {
						JSONObject jobj = (JSONObject) jArr.get(s);
						String metricValue = (String) jobj.get("MetricValue");
						Object val = getValueFromStringValue(metricValue);
						String unit = jobj.get("MetricUnit").toString() ;					

						// Each metric becomes a line such as "Name_db1_Used=12 KB", using the
						// converted value and the unit taken from the raw text.
						str = str + jobj.get("MetricName").toString() + "=" + val.toString()+ " "+ unit + "\n";

					}

					result.addDiagnosticMessage(ProbeLocHandler.label("ScriptProbeMessage", new String[] { str }));
				} else {
					result.addDiagnosticMessage(ProbeLocHandler.label("ProbeRunSuccess"));
				}

			}

			result.probeSucceeded();

		} catch (Exception e) {
			result.probeFailed();
			result.setErrorMessage(ProbeLocHandler.label("OutputConfigurationError"));
			result.setException(e);
			PROBELOG.error("[" + getClass().getName() + ":executeDiagnosticProbe]", e);
		}

		return result;
	}

}
