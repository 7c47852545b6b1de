// Stand-in for the BI platform's monitoring SDK: the result of a probe's health side, with its metrics.
package com.torvevia.sdk.monitoring.probe;

import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

import java.util.Map;

public class HealthProbeResult extends ProbeResult implements IHealthProbeResult {

	private final IProbeInfoObject probeInfoObject;
	private Map<String, IVirtualMetric> metrics;

	public HealthProbeResult(IProbeInfoObject probeInfoObject) {
		this.probeInfoObject = probeInfoObject;
	}

	public Map<String, IVirtualMetric> getProbeMetrics() {
		return metrics;
	}

	public void setProbeMetricsMap(Map<String, IVirtualMetric> metrics) {
		this.metrics = metrics;
	}

	@Override
	public String toString() {
		return (probeInfoObject == null ? "" : probeInfoObject.getTitle() + ": ") + (getResult() ? "passed" : "failed")
				+ (metrics == null ? "" : ", metrics " + metrics.values());
	}
}
