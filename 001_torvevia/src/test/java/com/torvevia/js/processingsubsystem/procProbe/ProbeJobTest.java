/*
 * Tests the probe job end to end: each test adds a probe with the ProbeAdd tool and runs the
 * JobServer tool on it in a child JVM, then reads the JSON repository file those tools leave in
 * the temporary folder to check the stored instance, its files and the probe's trend. The probe's
 * own outcome (Passed, Failed, Timed Out) is kept on the instance while the job still reports
 * Success. The job itself fails when the parent probe is gone or when its temp folder does not
 * exist. The last test runs two ProbeFactory jobs in this JVM at once, holding one inside a
 * session wrapper, to show each keeps its own status.
 */
package com.torvevia.js.processingsubsystem.procProbe;

import static com.torvevia.monitoring.probe.cli.ToolRunner.runLoggedOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ILogonTokenMgr;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.torvevia.js.JobServer;
import com.torvevia.js.processingsubsystem.shared.provided.IJobStatus;
import com.torvevia.js.processingsubsystem.shared.provided.IProcessingSubsystemHost;
import com.torvevia.monitoring.probe.cli.ProbeAdd;
import com.torvevia.monitoring.probe.cli.ProbeCLI;
import com.torvevia.monitoring.probe.cli.ProbeDelete;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scheduled probe job, as the Job Server start loads ProbeFactory and runs it on a new instance. */
class ProbeJobTest {

	/**
	 * New for each test, so each test starts from a repository holding only what it adds; it is
	 * passed to the child JVMs and, in the concurrency test, to the in-process SDK.
	 */
	@TempDir
	Path cmsDir;

	/** Adds a probe of this class, or a script probe of this command line, and runs the job on it. */
	private String addAndSchedule(String name, String type, String probe) throws Exception {
		// Inputs starting with CommandLine go in as -scriptbasedinput; anything else is taken as a
		// class name. Commands containing sleep get a one-second timeout, so the Slow probe times
		// out instead of running its 20 seconds.
		boolean script = probe.startsWith("CommandLine");
		String added = runLoggedOn(cmsDir, ProbeAdd.class, "-name", name, "-timeout", probe.contains("sleep") ? "1" : "30", "-type", type,
				script ? "-scriptbasedinput" : "-classname", probe);
		assertTrue(added.contains("The probe was added."), added);
		return runLoggedOn(cmsDir, JobServer.class, "-name", name);
	}

	private JSONObject object(String name, boolean instance) throws Exception {
		JSONArray objects = new JSONObject(Files.readString(cmsDir.resolve("test_6400.json"))).getJSONArray("CI_INFOOBJECTS");
		// Scans from the end so the newest matching entry in the file wins; returns null when none
		// matches, which makes the caller's next get call throw a NullPointerException.
		for (int i = objects.length() - 1; i >= 0; i--) {
			JSONObject object = objects.getJSONObject(i);
			// SI_INSTANCE separates the probe (false) from a run of it (true); both carry the
			// probe's name.
			if (name.equals(object.optString("SI_NAME")) && object.optBoolean("SI_INSTANCE") == instance) {
				return object;
			}
		}
		return null;
	}

	private void assertRun(String name, String probeResult, boolean trendResult) throws Exception {
		JSONObject instance = object(name, true);
		assertEquals(probeResult, instance.getString("SI_PROBE_RESULT"));
		assertTrue(instance.has("SI_PROBE_EXEC_TIME"));
		JSONObject probe = object(name, false);
		// The instance's parent id must be the probe's id, tying the run to the probe it came
		// from.
		assertEquals(probe.getInt("SI_ID"), instance.getInt("SI_PARENTID"));
		// Only the first trend point is checked; each probe checked here has run once, so it is
		// that run's point.
		JSONObject point = probe.getJSONArray("SI_TREND").getJSONObject(0);
		assertEquals(trendResult, point.getBoolean("result"));
		assertTrue(point.has("roundTrip") && point.has("time"));
	}

	@Test
	void aDiagnosticProbeRunIsKeptOnItsInstanceAndTrended() throws Exception {
		String log = addAndSchedule("CMS Ping", "1", "com.torvevia.monitoring.probe.ProbeCMSPing");
		assertTrue(log.contains("job status Success"), log);
		assertRun("CMS Ping", "Passed", true);
		JSONObject instance = object("CMS Ping", true);
		// Stored files sit under test_6400-files, then the instance's SI_ID, then the name from
		// SI_FILES; the first file holds the diagnostic message.
		Path file = cmsDir.resolve("test_6400-files").resolve(String.valueOf(instance.getInt("SI_ID")))
				.resolve(instance.getJSONArray("SI_FILES").getString(0));
		assertEquals("The CMS answered the ping.", Files.readString(file));
	}

	@Test
	void healthAndHybridProbesRunTheirSides() throws Exception {
		assertTrue(addAndSchedule("Cache", "2", "com.torvevia.monitoring.probe.ProbeCMSCache").contains("job status Success"));
		assertRun("Cache", "Passed", true);
		assertTrue(addAndSchedule("Logon", "3", "com.torvevia.monitoring.probe.CMSLogOnOffProbe").contains("job status Success"));
		assertRun("Logon", "Passed", true);
		assertEquals(1, object("Logon", true).getJSONArray("SI_FILES").length());
		// With a whitespace delimiter, load 3% splits into the name load and the value 3%, logged
		// as load=3 % with the unit apart from the number.
		String log = addAndSchedule("Load", "2", "CommandLine=echo load 3%;EnableVirtualMetrics=true;Delimiter=\\s+");
		assertTrue(log.contains("Health probe Load: passed, metrics [load=3 %]"), log);
		assertRun("Load", "Passed", true);
	}

	@Test
	void failedTimedOutAndOrphanedRuns() throws Exception {
		// A failing command still ends the job with Success; the failure shows only on the
		// instance as Failed, with a false trend point.
		assertTrue(addAndSchedule("Fails", "1", "CommandLine=ls /no/such/folder").contains("job status Success"));
		assertRun("Fails", "Failed", false);
		assertTrue(addAndSchedule("Slow", "1", "CommandLine=sleep 20").contains("job status Success"));
		assertRun("Slow", "Timed Out", false);

		// The instance id of Fails is taken before its probe is deleted, then the job is run on
		// that instance id alone.
		int instance = object("Fails", true).getInt("SI_ID");
		runLoggedOn(cmsDir, ProbeDelete.class, "-name", "Fails");
		String log = runLoggedOn(cmsDir, JobServer.class, "-instance", String.valueOf(instance));
		assertTrue(log.contains("Failed to get the parent infoobject") && log.contains("job status Failure"), log);
	}

	/**
	 * Gives the job the instance id, session and temp folder passed in, which is how each
	 * concurrent job gets its own session and folder.
	 */
	private static IProcessingSubsystemHost host(String instance, IEnterpriseSession session, String tempDir) {
		return new IProcessingSubsystemHost() {

			public String getObjectID() {
				return instance;
			}

			public IEnterpriseSession getUserEnterpriseSession() {
				return session;
			}

			public String getTempDir() {
				return tempDir;
			}
		};
	}

	@Test
	void concurrentJobsKeepTheirOwnStatus(@TempDir Path tempDir) throws Exception {
		addAndSchedule("CMS Ping", "1", "com.torvevia.monitoring.probe.ProbeCMSPing");
		String instance = String.valueOf(object("CMS Ping", true).getInt("SI_ID"));
		// Points the in-process SDK at the folder the tools wrote, so the session below sees the
		// probe and instance added above.
		System.setProperty(CMSRepository.DIR_PROPERTY, cmsDir.toString());
		IEnterpriseSession session = ProbeCLI.getSession("Administrator", "Torvevia1", "test:6400", "secEnterprise");
		CountDownLatch trending = new CountDownLatch(1);
		CountDownLatch otherJobEnded = new CountDownLatch(1);
		// the passing job asks for the monitoring service to trend its result, and waits there for the other job
		IEnterpriseSession waiting = new IEnterpriseSession() {

			public Object getService(String name) throws SDKException {
				if ("MON.MonitoringService".equals(name)) {
					trending.countDown();
					try {
						// Holds the passing job's thread here until the main thread has finished
						// the failing job, so both jobs are inside run at the same time.
						otherJobEnded.await();
					} catch (InterruptedException e) {
						// getService declares only SDKException, so an interrupt is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
				return session.getService(name);
			}

			public ILogonTokenMgr getLogonTokenMgr() throws SDKException {
				return session.getLogonTokenMgr();
			}

			public void logoff() {
				session.logoff();
			}
		};
		CompletableFuture<IJobStatus> passing = CompletableFuture.supplyAsync(
				() -> new ProbeFactory().newProcessingSubsystem().run(host(instance, waiting, tempDir.toString())));
		// Waits until the passing job is held inside the wrapper; if it does not ask for the
		// service within 30 seconds the test fails here.
		assertTrue(trending.await(30, TimeUnit.SECONDS));
		// the other job can't write the diagnostic file in a folder that is not there, and fails
		IJobStatus failing = new ProbeFactory().newProcessingSubsystem().run(host(instance, session, "/no/such/folder"));
		// Released before the assertions, so the held job ends even if the failing job's status
		// assertion throws.
		otherJobEnded.countDown();
		assertEquals(IJobStatus.Failure, failing);
		// The passing job must still report Success after the other job failed on the same
		// instance, so status is not shared between runs.
		assertEquals(IJobStatus.Success, passing.get());
	}
}
