/*
 * Tests the ProbeAdd, ProbeRun and ProbeDelete tools as a user runs them, each in a child JVM
 * through ToolRunner, and reads back what they stored with the ProbeCLI helpers in this JVM. It
 * covers adding, running by name, CUID and ID, and deleting, then the messages for bad options,
 * then the repository queries built by constructQuery.
 */
package com.torvevia.monitoring.probe.cli;

import static com.torvevia.monitoring.probe.cli.ToolRunner.run;
import static com.torvevia.monitoring.probe.cli.ToolRunner.runLoggedOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.celib.properties.Property;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProbeToolsTest {

	@TempDir
	Path cmsDir;

	private IInfoStore logOn() throws Exception {
		// Must be set before getSession so the in-process session opens the repository the tools
		// wrote in this test's folder.
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		IEnterpriseSession session = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
		return (IInfoStore) session.getService("InfoStore");
	}

	@Test
	void addRunAndDeleteAProbe(@TempDir Path resultDir) throws Exception {
		// Input parameters read name:type:value, separated by semicolons, with an optional fourth
		// field; no -type is given.
		String added = runLoggedOn(cmsDir, ProbeAdd.class, "-classname", "com.torvevia.monitoring.probe.ProbeCMSPing",
				"-name", "CMS Ping", "-timeout", "30", "-inputparam", "a:String:x;b:Integer:3;c:Boolean:true:true");
		assertTrue(added.contains("The probe was added."), added);
		IProbeInfoObject probe = ProbeCLI.getProbeInfoObject(logOn(), ProbeCLI.constructQuery("CMS Ping", false));
		Map<String, Property> input = probe.getInputProperties();
		assertEquals("x", input.get("a").getValue());
		// Values keep their declared type: a String, an Integer 3 and a Boolean.
		assertEquals(3, input.get("b").getValue());
		assertEquals(Boolean.TRUE, input.get("c").getValue());
		// The fourth field of c's parameter sets this flag on the property.
		assertEquals(0x800000, input.get("c").getFlags());
		// With no -type the probe is stored as diag.
		assertEquals("diag", probe.getType());

		String ran = runLoggedOn(cmsDir, ProbeRun.class, "-name", "CMS Ping", "-resultdir", resultDir.toString());
		assertTrue(ran.contains("The CMS answered the ping.") && ran.endsWith("exit status 0\n"), ran);
		// The run by name writes exactly one result file, checked before the runs by CUID and ID
		// add more to the folder.
		File[] results = resultDir.toFile().listFiles();
		assertEquals(1, results.length);
		assertTrue(results[0].getName().startsWith("CMSPing"));
		assertEquals("The CMS answered the ping.", Files.readString(results[0].toPath()));
		// The same probe must be found by -cuid and by -id as well as by -name.
		for (String[] by : new String[][] { { "-cuid", probe.getCUID() }, { "-id", String.valueOf(probe.getID()) } }) {
			String found = runLoggedOn(cmsDir, ProbeRun.class, by[0], by[1], "-resultdir", resultDir.toString());
			assertTrue(found.contains("Running the probe CMS Ping..."), found);
		}

		String deleted = runLoggedOn(cmsDir, ProbeDelete.class, "-name", "CMS Ping");
		assertTrue(deleted.contains("Probe Name:CMS Ping\nProbe CUID:" + probe.getCUID() + "\nProbe ID:" + probe.getID()
				+ "\nThe probe was deleted."), deleted);
		// Once the probe is deleted, a run by name reports the object not found and exits with
		// status 1.
		String gone = runLoggedOn(cmsDir, ProbeRun.class, "-name", "CMS Ping");
		assertTrue(gone.contains("Error: The object is not found.") && gone.endsWith("exit status 1\n"), gone);
	}

	@Test
	void mistakesGetTheToolsMessages() throws Exception {
		String ping = "com.torvevia.monitoring.probe.ProbeCMSPing";
		String missing = runLoggedOn(cmsDir, ProbeAdd.class, "-classname", ping, "-name", "P");
		assertTrue(missing.contains("Missing required option: timeout") && missing.contains("usage: probeAdd"), missing);
		// Uses run, not runLoggedOn, so the wrong password is the only credential given.
		String refused = run(cmsDir, ProbeRun.class, "-username", "Administrator", "-password", "wrong", "-cms",
				"test:6400", "-name", "P");
		assertTrue(refused.contains("the user name or password is not valid") && refused.endsWith("exit status 1\n"), refused);
		// Each row holds timeout, type, input parameter and the expected message: a zero timeout,
		// a timeout that is not a number, type 7, the unsupported Float type, and an Integer value
		// that does not parse.
		String[][] cases = { { "0", "1", "a:String:x", "The timeout is not valid" },
				{ "ten", "1", "a:String:x", "The timeout must be a whole number" },
				{ "30", "7", "a:String:x", "The probe type is not valid" },
				{ "30", "1", "a:Float:1.5", "The data type Float is not valid" },
				{ "30", "1", "a:Integer:many", "The input parameter a:Integer:many is not valid" } };
		for (String[] c : cases) {
			String said = runLoggedOn(cmsDir, ProbeAdd.class, "-classname", ping, "-name", "P", "-timeout", c[0],
					"-type", c[1], "-inputparam", c[2]);
			assertTrue(said.contains(c[3]) && !said.contains("The probe was added."), said);
		}
		// None of the refused adds, including the one missing its timeout, left a probe named P.
		assertEquals(0, logOn().query(ProbeCLI.constructQuery("P", false)).size());
	}

	@Test
	void queriesFindProbesByQuotedNameCuidAndId() throws Exception {
		// The name holds apostrophes that the query built from it must carry; type 2 is stored as
		// health.
		runLoggedOn(cmsDir, ProbeAdd.class, "-classname", "com.torvevia.monitoring.probe.ProbeCMSPing", "-name",
				"O'Brien's probe", "-timeout", "5", "-type", "2");
		IInfoStore infoStore = logOn();
		IProbeInfoObject probe = ProbeCLI.getProbeInfoObject(infoStore, ProbeCLI.constructQuery("O'Brien's probe", false));
		assertEquals("health", probe.getType());
		assertEquals(probe.getID(),
				ProbeCLI.getProbeInfoObject(infoStore, ProbeCLI.constructQuery(probe.getCUID(), true)).getID());
		assertEquals(probe.getCUID(), ProbeCLI.getProbeInfoObject(infoStore, ProbeCLI.constructQuery(probe.getID())).getCUID());
		// A leading part of the name finds nothing, so names are matched whole.
		assertEquals(0, infoStore.query(ProbeCLI.constructQuery("O'Brien", false)).size());
	}
}
