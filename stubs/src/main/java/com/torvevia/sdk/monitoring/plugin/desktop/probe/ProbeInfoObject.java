// Stand-in for the BI platform's monitoring SDK: a probe object of the CMS stand-in; its input
// parameters are kept in SI_PROBE_INPUT, each with its name, type, value and flags.
package com.torvevia.sdk.monitoring.plugin.desktop.probe;

import com.crystaldecisions.celib.properties.Property;
import com.crystaldecisions.sdk.occa.infostore.CMSRepository;
import com.crystaldecisions.sdk.occa.infostore.InfoObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbeInfoObject extends InfoObject implements IProbeInfoObject {

	public static final String KIND = "MON.MonitoringProbe";

	public ProbeInfoObject(CMSRepository repository, String table, JSONObject data) {
		super(repository, table, data);
	}

	public String getType() {
		return data().optString("SI_PROBE_TYPE");
	}

	public int getTimeout() {
		return data().optInt("SI_PROBE_TIMEOUT");
	}

	public String getProbeClassName() {
		return data().optString("SI_PROBE_CLASSNAME");
	}

	public void define(String type, int timeout, String className) {
		data().put("SI_PROBE_TYPE", type).put("SI_PROBE_TIMEOUT", timeout).put("SI_PROBE_CLASSNAME", className)
				.put("SI_PROBE_INPUT", new JSONArray());
	}

	/** Adds an input parameter; its value is a String, Integer, Long or Boolean. */
	public void addInputProperty(String name, Object value, int flags) {
		data().getJSONArray("SI_PROBE_INPUT").put(new JSONObject().put("name", name)
				.put("type", value.getClass().getSimpleName()).put("value", value).put("flags", flags));
	}

	public Map<String, Property> getInputProperties() {
		Map<String, Property> properties = new LinkedHashMap<String, Property>();
		JSONArray input = data().optJSONArray("SI_PROBE_INPUT");
		for (int i = 0; input != null && i < input.length(); i++) {
			JSONObject param = input.getJSONObject(i);
			Object value;
			switch (param.getString("type")) {
			case "Integer":
				value = param.getInt("value");
				break;
			case "Long":
				value = param.getLong("value");
				break;
			case "Boolean":
				value = param.getBoolean("value");
				break;
			default:
				value = param.getString("value");
			}
			properties.put(param.getString("name"), new Property(value, param.optInt("flags")));
		}
		return properties;
	}

	public void setProbeResult(String result) {
		data().put("SI_PROBE_RESULT", result);
	}

	public void setProbeExecTime(long time) {
		data().put("SI_PROBE_EXEC_TIME", time);
	}
}
