// Stand-in for the BI platform's monitoring SDK: the diagnostic side of a probe.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

public interface IDiagnosticProbe {

	IDiagnosticProbeResult executeDiagnosticProbe(IEnterpriseSession session);
}
