package com.torvevia.monitoring.probe.cli;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a tool's main class in its own JVM, as a user starts it, on the CMS
 * repositories of the folder given, and gives what it printed and its exit status.
 */
public class ToolRunner {

	/**
	 * Log-on arguments that runLoggedOn puts before the tool's own.
	 */
	public static final String[] LOGON = { "-username", "Administrator", "-password", "Torvevia1", "-cms", "test:6400" };

	public static String run(Path cmsDir, Class<?> tool, String... args) throws Exception {
		// The child JVM uses this JVM's java binary and class path, and gets the repository folder
		// as torvevia.cms.dir.
		List<String> command = new ArrayList<String>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dtorvevia.cms.dir=" + cmsDir,
				"-cp", System.getProperty("java.class.path"), tool.getName()));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so error messages are in the returned text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a child that fills its pipe can't block.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The status comes last as "exit status N\n", which the tests check with endsWith.
		return output + "exit status " + process.waitFor() + "\n";
	}

	public static String runLoggedOn(Path cmsDir, Class<?> tool, String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(LOGON));
		all.addAll(Arrays.asList(args));
		return run(cmsDir, tool, all.toArray(new String[0]));
	}
}
