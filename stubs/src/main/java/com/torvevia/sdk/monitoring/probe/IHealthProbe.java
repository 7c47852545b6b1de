// Stand-in for the BI platform's monitoring SDK: the health side of a probe.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;

public interface IHealthProbe {

	IHealthProbeResult executeHealthProbe(IEnterpriseSession session);
}
