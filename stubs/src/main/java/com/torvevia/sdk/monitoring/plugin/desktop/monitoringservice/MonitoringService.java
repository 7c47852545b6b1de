// Stand-in for the BI platform's monitoring service: records each committed data point in the
// repository, in the SI_TREND list of the probe whose CUID it names.
package com.torvevia.sdk.monitoring.plugin.desktop.monitoringservice;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitoringService implements IMonitoringService {

	private final CMSRepository repository;

	public MonitoringService(CMSRepository repository) {
		this.repository = repository;
	}

	public void commitProbeData(String cuid, long time, Integer roundTrip, Boolean result, String errorKey)
			throws SDKException {
		repository.update(root -> {
			JSONArray objects = root.getJSONArray("CI_INFOOBJECTS");
			for (int i = 0; i < objects.length(); i++) {
				JSONObject probe = objects.getJSONObject(i);
				if (probe.optString("SI_CUID").equals(cuid)) {
					if (!probe.has("SI_TREND")) {
						probe.put("SI_TREND", new JSONArray());
					}
					probe.getJSONArray("SI_TREND").put(new JSONObject().put("time", time).put("roundTrip", roundTrip)
							.put("result", result).put("errorKey", errorKey));
					return null;
				}
			}
			throw new SDKException(ServerExceptionCode.ERROR_OBJECT_NOT_FOUND, "No probe has the CUID " + cuid + ".");
		});
	}

	/** The probes are read from the repository at each use, so there is nothing to reload. */
	public void refresh() {
	}
}
