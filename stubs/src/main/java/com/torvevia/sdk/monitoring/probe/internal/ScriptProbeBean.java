// Stand-in for the BI platform's monitoring SDK: what ProbeAdd gives to create a script-based probe.
package com.torvevia.sdk.monitoring.probe.internal;

import java.io.File;

/** Its name, timeout and type are kept as a ProbeBean keeps them. */
public class ScriptProbeBean extends ProbeBean {

	private boolean commandLine;
	private String command = "";
	private File scriptFile;
	private String filename = "";
	private boolean enableVM;
	private String delimiter = "";
	private boolean firstRowColNames;
	private Integer anchorCol = Integer.valueOf(-1);
	private String metricCols = "";

	public boolean isCommandLine() {
		return commandLine;
	}

	public void setCommandLine(boolean commandLine) {
		this.commandLine = commandLine;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public File getScriptFile() {
		return scriptFile;
	}

	public void setScriptFile(File scriptFile) {
		this.scriptFile = scriptFile;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isEnableVM() {
		return enableVM;
	}

	public void setEnableVM(boolean enableVM) {
		this.enableVM = enableVM;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public boolean isFirstRowColNames() {
		return firstRowColNames;
	}

	public void setFirstRowColNames(boolean firstRowColNames) {
		this.firstRowColNames = firstRowColNames;
	}

	public Integer getAnchorCol() {
		return anchorCol;
	}

	public void setAnchorCol(int anchorCol) {
		this.anchorCol = Integer.valueOf(anchorCol);
	}

	public String getMetricCols() {
		return metricCols;
	}

	public void setMetricCols(String metricCols) {
		this.metricCols = metricCols;
	}
}
