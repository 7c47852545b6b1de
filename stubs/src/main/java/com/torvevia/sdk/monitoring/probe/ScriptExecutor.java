// Stand-in for the BI platform's monitoring SDK: runs a command line, or a script file, through the
// system shell and gives its standard output, its lines joined by "\r\n".
package com.torvevia.sdk.monitoring.probe;

import com.torvevia.sdk.monitoring.exception.MonitoringException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class ScriptExecutor {

	public String executeCommandLine(String command, boolean isScript) throws Exception {
		ProcessBuilder builder = isScript ? new ProcessBuilder("sh", command) : new ProcessBuilder("sh", "-c", command);
		Process process = builder.start();
		CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> read(process.getInputStream()));
		CompletableFuture<String> error = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
		int exitCode;
		try {
			exitCode = process.waitFor();
		} catch (InterruptedException e) {
			// the probe was stopped (its timeout passed): so is the command
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
			throw e;
		}
		if (exitCode != 0) {
			throw new MonitoringException("The command \"" + command + "\" exited with " + exitCode + ": " + error.join());
		}
		return output.join();
	}

	private static String read(InputStream stream) {
		return new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset())).lines()
				.collect(Collectors.joining("\r\n"));
	}
}
