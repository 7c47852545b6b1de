// Stand-in for the BI platform's monitoring SDK: runs the health side of a probe and logs its result.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

public class HealthProbeManager extends ProbeManager<IHealthProbeResult> {

	private final IProbeInfoObject probeInfoObject;

	public HealthProbeManager(IProbeInfoObject probeInfoObject) {
		super(probeInfoObject);
		this.probeInfoObject = probeInfoObject;
	}

	public IHealthProbeResult execute(IEnterpriseSession session) {
		IHealthProbeResult result = runProbe(session);
		ProbeLogger.getLogger().info("Health probe " + result + (result.isTimedOut() ? ", timed out" : ""));
		return result;
	}

	IHealthProbeResult run(Object probe, IEnterpriseSession session) {
		return ((IHealthProbe) probe).executeHealthProbe(session);
	}

	ProbeResult newResult() {
		return new HealthProbeResult(probeInfoObject);
	}
}
