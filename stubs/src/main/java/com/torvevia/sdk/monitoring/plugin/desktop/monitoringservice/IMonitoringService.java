// Stand-in for the BI platform's monitoring SDK: the monitoring service that keeps the probes' trends.
package com.torvevia.sdk.monitoring.plugin.desktop.monitoringservice;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IMonitoringService {

	void commitProbeData(String cuid, long time, Integer roundTrip, Boolean result, String errorKey)
			throws SDKException;

	void refresh() throws SDKException;
}
