/*
 * Tests script probes, whose inputs are one semicolon-separated string of key=value settings given
 * to ProbeAdd with -scriptbasedinput. Some runs go through the ProbeRun tool in a child JVM and
 * are checked on its printed metrics; others look the probe up by name and run its diagnostic side
 * in this JVM. Metrics print as name=value unit, one per line, with the unit split from the number
 * and left empty when there is none.
 */
package com.torvevia.monitoring.probe;

import static com.torvevia.monitoring.probe.cli.ToolRunner.runLoggedOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.torvevia.monitoring.probe.cli.ProbeAdd;
import com.torvevia.monitoring.probe.cli.ProbeCLI;
import com.torvevia.monitoring.probe.cli.ProbeRun;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptProbeTest {

	@TempDir
	Path cmsDir;

	/**
	 * No -type is given, so the probe gets ProbeAdd's default type.
	 */
	private String add(String name, String timeout, String inputs) throws Exception {
		return runLoggedOn(cmsDir, ProbeAdd.class, "-name", name, "-timeout", timeout, "-scriptbasedinput", inputs);
	}

	/** Adds the probe with ProbeAdd, then runs its diagnostic side. */
	private IDiagnosticProbeResult addAndRun(String timeout, String inputs) throws Exception {
		String added = add("Script", timeout, inputs);
		assertTrue(added.contains("The probe was added."), added);
		// Set only after ProbeAdd has run in its child JVM, so the in-process session reads the
		// repository the tool wrote.
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		IEnterpriseSession session = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
		IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
		// Looks the probe up by the name Script, so the repository must hold one probe of that
		// name when this runs.
		return new DiagnosticProbeManager(ProbeCLI.getProbeInfoObject(infoStore, ProbeCLI.constructQuery("Script", false)))
				.execute(session);
	}

	@Test
	void aCommandLineProbeReportsItsMetrics(@TempDir Path resultDir) throws Exception {
		// In the Java text \\n reaches printf as \n and %% as %, so the command prints five lines:
		// used 12KB, free 40%, load 0.5, say"hi 3 and C:\dir 2.
		add("Disk", "30", "CommandLine=printf 'used 12KB\\nfree 40%%\\nload 0.5\\nsay\"hi 3\\nC:\\\\dir 2\\n';"
				+ "EnableVirtualMetrics=true;Delimiter=\\s+");
		String ran = runLoggedOn(cmsDir, ProbeRun.class, "-name", "Disk", "-resultdir", resultDir.toString());
		assertTrue(ran.contains("The script ran. Metrics:"), ran);
		// Each value splits into number and unit: 12KB becomes 12 KB, 40% becomes 40 %, and 0.5
		// keeps an empty unit, leaving a trailing space.
		assertTrue(ran.contains("\nused=12 KB\n") && ran.contains("\nfree=40 %\n") && ran.contains("\nload=0.5 \n"), ran);
		// Metric names are kept as printed, quotes and backslashes included.
		assertTrue(ran.contains("\nsay\"hi=3 \n") && ran.contains("\nC:\\dir=2 \n"), ran);
	}

	@Test
	void tabularOutputNamesEachMetricByItsAnchorRow() throws Exception {
		// The first printed row is the header; AnchorColumn and MetricColumns count from 1, so
		// column 1 (host) names the rows and columns 2 and 3 (cpu, mem) give the values.
		IDiagnosticProbeResult result = addAndRun("30", "CommandLine=printf 'host cpu mem\\nalpha 10 2MB\\nbeta 20 3MB\\n';"
				+ "EnableVirtualMetrics=true;Delimiter=\\s+;ProbeOutputType=true;AnchorColumn=1;MetricColumns=2,3");
		String messages = result.getDiagnosticMessages().toString();
		assertTrue(result.getResult(), messages);
		// Each name joins the anchor header, the row's anchor value and the metric header with
		// underscores: row alpha, column mem gives host_alpha_mem=2 MB.
		for (String metric : new String[] { "host_alpha_cpu=10 ", "host_alpha_mem=2 MB", "host_beta_cpu=20 ",
				"host_beta_mem=3 MB" }) {
			assertTrue(messages.contains("\n" + metric + "\n"), messages);
		}
	}

	@Test
	void anUploadedScriptRunsFromItsStoredCopy(@TempDir Path scripts) throws Exception {
		Path script = scripts.resolve("disk.sh");
		Files.writeString(script, "echo 'inodes 7K'\n");
		String added = add("Script", "30", "ScriptUpload=" + script + ";EnableVirtualMetrics=true;Delimiter=\\s+");
		assertTrue(added.contains("The probe was added."), added);
		// The script file is removed before the run, so the inodes 7K line must come from the copy
		// stored when the probe was added.
		Files.delete(script);
		String ran = runLoggedOn(cmsDir, ProbeRun.class, "-name", "Script", "-resultdir", scripts.toString());
		assertTrue(ran.contains("\ninodes=7 K\n"), ran);
	}

	@Test
	void withoutVirtualMetricsTheRunOnlySucceeds() throws Exception {
		IDiagnosticProbeResult result = addAndRun("30", "CommandLine=echo 'cpu 10'");
		assertTrue(result.getResult());
		// Without EnableVirtualMetrics the output is not parsed, and the only message is the
		// completion line.
		assertEquals("The probe run has completed.", result.getDiagnosticMessages().toString());
	}

	@Test
	void badInputsAreRefusedByProbeAdd() throws Exception {
		// Each row pairs an input string with part of ProbeAdd's refusal; some messages give the
		// key lower-cased, as anchorcolumn and metriccolumns.
		String[][] cases = { { "CommandLine=ls;ScriptUpload=/tmp/x.sh", "Give either CommandLine or ScriptUpload" },
				{ "CommandLine=ls;EnableVirtualMetrics=true", "The script input delimiter is missing." },
				{ "CommandLine=ls;ProbeOutputType=true;MetricColumns=2", "The script input anchorcolumn is missing." },
				{ "CommandLine=ls;ProbeOutputType=true;AnchorColumn=1", "The script input metriccolumns is missing." },
				{ "EnableVirtualMetrics=false", "The script input commandline|scriptupload is missing." },
				{ "CommandLine", "The script input CommandLine is not valid" } };
		for (String[] c : cases) {
			String said = add("Bad", "30", c[0]);
			// A refused input must not also report the probe as added.
			assertTrue(said.contains(c[1]) && !said.contains("The probe was added."), said);
		}
	}

	@Test
	void theProbeFailsOnOutputItCannotReadOrACommandThatFails() throws Exception {
		// The header a b has two columns, so AnchorColumn=3 and MetricColumns=4 fall past it; echo
		// lonely gives one token with no value to pair; ls on a missing folder exits with 2 and
		// its error text is kept in the message.
		String[][] cases = {
				{ "CommandLine=printf 'a b\\n1 2\\n';EnableVirtualMetrics=true;Delimiter=\\s+;ProbeOutputType=true;"
						+ "AnchorColumn=3;MetricColumns=2", "The anchor column is past the columns of the header row." },
				{ "CommandLine=printf 'a b\\n1 2\\n';EnableVirtualMetrics=true;Delimiter=\\s+;ProbeOutputType=true;"
						+ "AnchorColumn=1;MetricColumns=4", "A metric column is past the columns of the header row." },
				{ "CommandLine=echo lonely;EnableVirtualMetrics=true;Delimiter=\\s+",
						"The command failed, or its output does not match the output settings of the probe." },
				{ "CommandLine=ls /no/such/folder", "exited with 2: ls: cannot access '/no/such/folder'" } };
		for (String[] c : cases) {
			// Each case adds another probe named Script, so the repository file is removed first
			// to leave the name lookup only this case's probe.
			Files.deleteIfExists(cmsDir.resolve("test_6400.json"));
			IDiagnosticProbeResult result = addAndRun("30", c[0]);
			assertFalse(result.getResult());
			assertTrue(result.getDiagnosticMessages().toString().contains(c[1]), result.getDiagnosticMessages().toString());
		}
	}

	@Test
	void aCommandThatOutlastsTheTimeoutEndsTimedOut() throws Exception {
		long start = System.currentTimeMillis();
		// A one-second timeout against a 20-second sleep: the run must end timed out and failed
		// well within 10 seconds, so the command is not waited out.
		IDiagnosticProbeResult result = addAndRun("1", "CommandLine=sleep 20");
		assertTrue(result.isTimedOut());
		assertFalse(result.getResult());
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
