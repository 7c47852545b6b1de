// Stand-in for the BI platform's Job Server: a start that does the Job Server's part of a scheduled
// probe run and no more. It logs on, creates an instance of the probe named (or takes the instance
// given), loads the probe job's factory by class name, runs its processing subsystem on the instance
// and prints the job status.
//
//   JobServer -username U -password P -cms CMS [-auth A] (-name PROBE | -instance ID)
package com.torvevia.js;

import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.InfoObject;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;
import com.torvevia.js.processingsubsystem.shared.IProcessingSubsystemFactory;
import com.torvevia.js.processingsubsystem.shared.provided.IJobStatus;
import com.torvevia.js.processingsubsystem.shared.provided.IProcessingSubsystemHost;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.ProbeInfoObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class JobServer {

	private static final String PROBE_JOB_FACTORY = "com.torvevia.js.processingsubsystem.procProbe.ProbeFactory";

	private JobServer() {
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon(options.get("-username"),
				options.get("-password"), options.get("-cms"), options.getOrDefault("-auth", "secEnterprise"));
		try {
			InfoStore infoStore = (InfoStore) session.getService("InfoStore");
			String instanceId = options.get("-instance");
			if (instanceId == null) {
				IInfoObjects probes = infoStore.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_KIND='" + ProbeInfoObject.KIND
						+ "' AND SI_INSTANCE='false' AND SI_NAME='" + options.get("-name").replace("'", "''") + "'");
				if (probes.size() == 0) {
					System.err.println("No probe is named " + options.get("-name") + ".");
					System.exit(1);
				}
				IInfoObject probe = (IInfoObject) probes.get(0);
				InfoObject instance = infoStore.newObject(ProbeInfoObject.KIND, probe.getTitle());
				instance.data().put("SI_INSTANCE", true).put("SI_PARENTID", probe.getID());
				instance.save();
				instanceId = String.valueOf(instance.getID());
			}
			String objectId = instanceId;
			String tempDir = Files.createTempDirectory("jobserver").toString();
			IProcessingSubsystemHost host = new IProcessingSubsystemHost() {

				public String getObjectID() {
					return objectId;
				}

				public IEnterpriseSession getUserEnterpriseSession() {
					return session;
				}

				public String getTempDir() {
					return tempDir;
				}
			};
			IProcessingSubsystemFactory factory = (IProcessingSubsystemFactory) Class.forName(PROBE_JOB_FACTORY)
					.getConstructor().newInstance();
			IJobStatus status = factory.newProcessingSubsystem().run(host);
			for (File file : new File(tempDir).listFiles()) {
				file.delete();
			}
			new File(tempDir).delete();
			System.out.println("Instance " + objectId + ": job status " + status);
			System.exit(status == IJobStatus.Success ? 0 : 1);
		} finally {
			session.logoff();
		}
	}
}
