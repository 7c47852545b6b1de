/*
 * Runs each CMS probe class through DiagnosticProbeManager in this JVM against a fresh JSON
 * repository, checking its pass message, its failure when the CI_SYSTEMOBJECTS entries are
 * removed, and its failure with a logged-off or null session.
 */
package com.torvevia.monitoring.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.torvevia.monitoring.probe.cli.ProbeCLI;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.internal.ProbeBean;
import com.torvevia.sdk.monitoring.probe.internal.Utility;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmsProbesTest {

	@TempDir
	Path cmsDir;

	private IEnterpriseSession session;

	/**
	 * Runs before each test, so each test logs on to a repository in its own new folder.
	 */
	@BeforeEach
	void logOn() throws Exception {
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		session = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
	}

	/**
	 * Stores a diagnostic probe named after the class, with a 30-second timeout, and returns the
	 * created object; every call adds another probe.
	 */
	static IProbeInfoObject addProbe(IEnterpriseSession session, Class<?> probeClass) throws Exception {
		ProbeBean bean = new ProbeBean();
		bean.setProbeName(probeClass.getSimpleName());
		bean.setTimeout(30);
		bean.setProbeClassName(probeClass.getName());
		bean.setType("diag");
		return Utility.createProbe((IInfoStore) session.getService("InfoStore"), bean);
	}

	/**
	 * The probe is always created with the test's open session, while runSession, which may be
	 * logged off or null, is the one the probe runs with.
	 */
	private IDiagnosticProbeResult runProbe(Class<?> probeClass, IEnterpriseSession runSession) throws Exception {
		return new DiagnosticProbeManager(addProbe(session, probeClass)).execute(runSession);
	}

	@Test
	void eachCmsProbePassesOnAWorkingCms() throws Exception {
		Object[][] probes = { { ProbeCMSPing.class, "The CMS answered the ping." },
				{ ProbeCMSCache.class, "The CMS cache is working." },
				{ ProbeCMSDBConnection.class, "The CMS database connection is working." },
				{ CMSLogOnOffProbe.class, "Logged on with the session token and logged off." } };
		for (Object[] probe : probes) {
			IDiagnosticProbeResult result = runProbe((Class<?>) probe[0], session);
			// For these probes toString of the messages is a single sentence, so it can be
			// compared with the expected text.
			assertTrue(result.getResult(), result.getDiagnosticMessages().toString());
			assertEquals(probe[1], result.getDiagnosticMessages().toString());
		}
	}

	@Test
	void cacheAndDatabaseProbesFailWithoutTheirSystemObject() throws Exception {
		Path repository = cmsDir.resolve("test_6400.json");
		JSONObject root = new JSONObject(Files.readString(repository));
		// Replaces the system objects with an empty array and writes the file back, so both
		// probes' query on CI_SYSTEMOBJECTS finds nothing.
		root.put("CI_SYSTEMOBJECTS", new org.json.JSONArray());
		Files.writeString(repository, root.toString());
		for (Class<?> probe : new Class<?>[] { ProbeCMSCache.class, ProbeCMSDBConnection.class }) {
			IDiagnosticProbeResult result = runProbe(probe, session);
			assertFalse(result.getResult());
			assertTrue(result.getDiagnosticMessages().toString().startsWith("Error: The query returned no objects: SELECT"
					+ " SI_NAME from CI_SYSTEMOBJECTS"), result.getDiagnosticMessages().toString());
		}
	}

	@Test
	void pingAndLogonProbesFailWithoutAWorkingSession() throws Exception {
		IEnterpriseSession closed = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
		// Logged off before use; the ping probe then reports the session's exception message as
		// its failure rather than throwing out of execute.
		closed.logoff();
		IDiagnosticProbeResult ping = runProbe(ProbeCMSPing.class, closed);
		assertFalse(ping.getResult());
		assertTrue(ping.getDiagnosticMessages().toString().contains("Exception: The session has been logged off."));

		// A null session gives the log-on probe its own message, with no exception text.
		IDiagnosticProbeResult logon = runProbe(CMSLogOnOffProbe.class, null);
		assertFalse(logon.getResult());
		assertEquals("The session is not valid.", logon.getDiagnosticMessages().toString());
	}
}
