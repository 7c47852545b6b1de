/*
 * Tests ProbeWebi on one document in a fresh JSON repository: each test stores a hybrid probe with
 * refresh on and the chosen XLS and PDF exports, then runs its diagnostic side and its health side
 * in this JVM with the same session. It checks the full message sequence on success, the refusal
 * of an unknown CUID or one naming another kind of report, and the failure of each export when the
 * document's content is emptied.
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
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;
import com.torvevia.sdk.monitoring.probe.DiagnosticProbeManager;
import com.torvevia.sdk.monitoring.probe.HealthProbeManager;
import com.torvevia.sdk.monitoring.probe.IDiagnosticProbeResult;
import com.torvevia.sdk.monitoring.probe.internal.ProbeBean;
import com.torvevia.sdk.monitoring.probe.internal.Utility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebiProbeTest {

	/**
	 * The document all exports run on; CrystalProbesTest's report CUID is used below as one this
	 * probe must refuse.
	 */
	static final String DOCUMENT = "AwiStaffOverview00000502";

	@TempDir
	Path cmsDir;

	/** Logs on and adds the probe, its input parameters written as ProbeAdd takes them. */
	private IProbeInfoObject addProbe(IEnterpriseSession session, String cuid, String exports) throws Exception {
		ProbeBean bean = new ProbeBean();
		bean.setProbeName("Webi");
		bean.setTimeout(30);
		bean.setProbeClassName(ProbeWebi.class.getName());
		// refresh is always on; exports carries the xlsexport and pdfexport settings in the same
		// name:type:value form.
		bean.setInputPropertyBag(ProbeAdd.processInputParam("documentcuid:String:" + cuid + ";refresh:Boolean:true;" + exports));
		bean.setType("hybrid");
		return Utility.createProbe((IInfoStore) session.getService("InfoStore"), bean);
	}

	/**
	 * Sets the repository folder before logging on, so the session opens this test's own
	 * repository.
	 */
	private IEnterpriseSession logOn() throws Exception {
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		return ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
	}

	@Test
	void theProbeRendersAndExportsTheDocument() throws Exception {
		IEnterpriseSession session = logOn();
		IProbeInfoObject probe = addProbe(session, DOCUMENT, "xlsexport:Boolean:true;pdfexport:Boolean:true");
		IDiagnosticProbeResult result = new DiagnosticProbeManager(probe).execute(session);
		List<String> messages = result.getDiagnosticMessages();
		assertTrue(result.getResult(), messages.toString());
		// The first six messages are fixed text in this order, the fourth giving the document's
		// name and creator from the repository.
		assertEquals(List.of("The Web Intelligence report engine was retrieved.",
				"The document CUID " + DOCUMENT + " is valid.", "The Web Intelligence document was retrieved.",
				"Document Staff Overview, created by Administrator.", "The document was refreshed.",
				"The HTML view was generated."), messages.subList(0, 6));
		// The XLS and then the PDF size follow, each non-zero since the number may not start with
		// 0.
		assertTrue(messages.get(6).matches("The XLS view was generated: [1-9][0-9]* bytes."), messages.get(6));
		assertTrue(messages.get(7).matches("The PDF view was generated: [1-9][0-9]* bytes."), messages.get(7));
		// The health side of the same stored probe must pass too.
		assertTrue(new HealthProbeManager(probe).execute(session).getResult());
	}

	@Test
	void anUnknownOrCrystalCuidFailsTheProbe() throws Exception {
		IEnterpriseSession session = logOn();
		for (String cuid : new String[] { "AnoSuchDocument", "AcrSalesByRegion00000501" }) {
			IProbeInfoObject probe = addProbe(session, cuid, "xlsexport:Boolean:true;pdfexport:Boolean:true");
			IDiagnosticProbeResult result = new DiagnosticProbeManager(probe).execute(session);
			assertFalse(result.getResult());
			assertTrue(result.getDiagnosticMessages().toString().endsWith("The report CUID is not valid."));
			// A refused CUID fails the health side as well.
			assertFalse(new HealthProbeManager(probe).execute(session).getResult());
		}
	}

	@Test
	void aDocumentWithNoContentFailsOnItsEmptyView() throws Exception {
		IEnterpriseSession session = logOn();
		Path repository = cmsDir.resolve("test_6400.json");
		// Empties the SI_CONTENT array that mentions Finance, leaving the document with nothing to
		// export.
		Files.writeString(repository, Files.readString(repository).replaceAll("\"SI_CONTENT\": \\[[^\\]]*Finance[^\\]]*\\]",
				"\"SI_CONTENT\": []"));
		// One export at a time, so each empty-stream message is tied to its format.
		String[][] cases = { { "xlsexport:Boolean:true;pdfexport:Boolean:false", "The XLS stream is empty." },
				{ "xlsexport:Boolean:false;pdfexport:Boolean:true", "The PDF stream is empty." } };
		for (String[] c : cases) {
			IProbeInfoObject probe = addProbe(session, DOCUMENT, c[0]);
			IDiagnosticProbeResult result = new DiagnosticProbeManager(probe).execute(session);
			assertFalse(result.getResult());
			// The size message reports 0 bytes, and the empty-stream message follows it as the
			// last line.
			assertTrue(result.getDiagnosticMessages().toString().endsWith("0 bytes.\n" + c[1]),
					result.getDiagnosticMessages().toString());
			// An empty export also fails the health side.
			assertFalse(new HealthProbeManager(probe).execute(session).getResult());
		}
	}
}
