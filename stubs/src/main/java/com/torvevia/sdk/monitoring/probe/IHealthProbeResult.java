// Stand-in for the BI platform's monitoring SDK: the result of a probe's health side.
package com.torvevia.sdk.monitoring.probe;

import java.util.Map;

public interface IHealthProbeResult extends IProbeResult {

	Map<String, IVirtualMetric> getProbeMetrics();

	void setProbeMetricsMap(Map<String, IVirtualMetric> metrics);
}
