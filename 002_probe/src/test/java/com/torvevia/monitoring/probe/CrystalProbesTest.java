/*
 * Tests the two report probes, ProbeCRPageServer and ProbeCRRAS, on the same report in a fresh
 * JSON repository. Each probe is stored as a hybrid probe with its inputs parsed by
 * ProbeAdd.processInputParam, then run in this JVM: the diagnostic side is checked message by
 * message, the health side by its result alone. The tests cover refresh and PDF export, a CUID
 * that is unknown or names another kind of document, and a report whose content is emptied in the
 * file.
 */
package com.torvevia.monitoring.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.torvevia.monitoring.probe.cli.ProbeAdd;
import com.torvevia.monitoring.probe.cli.ProbeCLI;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.HealthProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.internal.ProbeBean;
import com.torvevia.sdk.monitoring.probe.internal.Utility;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrystalProbesTest {

	/**
	 * The report both probes open; WebiProbeTest's document CUID is used below as one these probes
	 * must refuse.
	 */
	static final String REPORT = "AcrSalesByRegion00000501";
	static final Class<?>[] PROBES = { ProbeCRPageServer.class, ProbeCRRAS.class };

	@TempDir
	Path cmsDir;

	private IEnterpriseSession session;

	@BeforeEach
	void logOn() throws Exception {
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		session = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
	}

	/** Adds the probe with the input parameters written as ProbeAdd takes them. */
	private ProbeBean probe(Class<?> probeClass, String inputParam) {
		// Only builds the bean; the callers store it with Utility.createProbe, so each of their
		// calls adds a new probe.
		ProbeBean bean = new ProbeBean();
		bean.setProbeName(probeClass.getSimpleName());
		bean.setTimeout(30);
		bean.setProbeClassName(probeClass.getName());
		bean.setInputPropertyBag(ProbeAdd.processInputParam(inputParam));
		bean.setType("hybrid");
		return bean;
	}

	private IDiagnosticProbeResult run(Class<?> probeClass, String inputParam) throws Exception {
		IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
		// Creates a new probe on each call and runs its diagnostic side with the test's session.
		return new DiagnosticProbeManager(Utility.createProbe(infoStore, probe(probeClass, inputParam))).execute(session);
	}

	@Test
	void eachProbeRefreshesAndExportsTheReport() throws Exception {
		for (Class<?> probe : PROBES) {
			IDiagnosticProbeResult result = run(probe, "documentcuid:String:" + REPORT + ";refresh:Boolean:true;export:Boolean:true");
			assertTrue(result.getResult(), result.getDiagnosticMessages().toString());
			// With refresh and export on, exactly three messages come back, in this order.
			assertEquals(3, result.getDiagnosticMessages().size());
			assertEquals("The document CUID is valid.", result.getDiagnosticMessages().get(0));
			assertEquals("The document was refreshed.", result.getDiagnosticMessages().get(1));
			// The size must start with a digit from 1 to 9, so a zero-byte PDF fails this match.
			assertTrue(result.getDiagnosticMessages().get(2).matches("The PDF view was generated: [1-9][0-9]* bytes."));

			IInfoStore infoStore = (IInfoStore) session.getService("InfoStore");
			ProbeBean plain = probe(probe, "documentcuid:String:" + REPORT + ";refresh:Boolean:false;export:Boolean:false");
			// With refresh and export off, the health side still passes and the diagnostic side
			// reports only the CUID check.
			assertTrue(new HealthProbeManager(Utility.createProbe(infoStore, plain)).execute(session).getResult());
			assertEquals("The document CUID is valid.", run(probe, "documentcuid:String:" + REPORT
					+ ";refresh:Boolean:false;export:Boolean:false").getDiagnosticMessages().toString());
		}
	}

	@Test
	void anUnknownOrNonCrystalCuidFailsTheProbe() throws Exception {
		for (Class<?> probe : PROBES) {
			// One CUID names nothing; the other is WebiProbeTest's document, and both must give
			// the same refusal.
			for (String cuid : new String[] { "AnoSuchReport", "AwiStaffOverview00000502" }) {
				IDiagnosticProbeResult result = run(probe, "documentcuid:String:" + cuid + ";refresh:Boolean:true;export:Boolean:true");
				assertFalse(result.getResult());
				assertEquals("The report CUID is not valid.", result.getDiagnosticMessages().toString());
			}
		}
	}

	@Test
	void aReportWithNoContentFailsOnItsEmptyPdf() throws Exception {
		Path repository = cmsDir.resolve("test_6400.json");
		// Replaces the SI_CONTENT array that mentions North, with no closing bracket before it, by
		// an empty array, leaving the report with no content.
		Files.writeString(repository, Files.readString(repository).replaceAll("\"SI_CONTENT\": \\[[^\\]]*North[^\\]]*\\]",
				"\"SI_CONTENT\": []"));
		for (Class<?> probe : PROBES) {
			IDiagnosticProbeResult result = run(probe, "documentcuid:String:" + REPORT + ";refresh:Boolean:true;export:Boolean:true");
			assertFalse(result.getResult());
			// Both probes end with the empty-stream message twice in a row.
			assertTrue(result.getDiagnosticMessages().toString().endsWith("The PDF stream is empty.\nThe PDF stream is empty."),
					result.getDiagnosticMessages().toString());
		}
	}
}
