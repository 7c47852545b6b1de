// Stand-in for the BI platform's monitoring SDK: the base of every probe.
package com.torvevia.sdk.monitoring.probe;

import com.crystaldecisions.celib.properties.Property;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.IProbeInfoObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractProbe {

	private final IProbeInfoObject probeInfoObject;

	protected AbstractProbe(IProbeInfoObject probeInfoObject) {
		this.probeInfoObject = probeInfoObject;
	}

	public IProbeInfoObject getProbeInfoObject() {
		return probeInfoObject;
	}

	/** Each input parameter's name mapped to its value. */
	public Map<String, Object> getInputParameters() {
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Property> entry : probeInfoObject.getInputProperties().entrySet()) {
			parameters.put(entry.getKey(), entry.getValue().getValue());
		}
		return parameters;
	}
}
