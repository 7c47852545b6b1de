// Stand-in for the BI platform's monitoring SDK: runs the diagnostic side of a probe.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

public class DiagnosticProbeManager extends ProbeManager<IDiagnosticProbeResult> {

	public DiagnosticProbeManager(IProbeInfoObject probeInfoObject) {
		super(probeInfoObject);
	}

	public IDiagnosticProbeResult execute(IEnterpriseSession session) {
		return runProbe(session);
	}

	IDiagnosticProbeResult run(Object probe, IEnterpriseSession session) {
		return ((IDiagnosticProbe) probe).executeDiagnosticProbe(session);
	}

	ProbeResult newResult() {
		return new DiagnosticProbeResult();
	}
}
