// Stand-in for the BI platform's monitoring SDK: creates probes in the CMS stand-in and finds
// the documents that probes name.
package com.torvevia.sdk.monitoring.probe.internal;

import com.crystaldecisions.celib.properties.Property;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.torvevia.sdk.monitoring.plugin.desktop.probe.ProbeInfoObject;

public final class Utility {

	private static final String SCRIPT_PROBE_CLASS = "com.torvevia.monitoring.probe.CommandInvokerProbe";

	private Utility() {
	}

	public static ProbeInfoObject createProbe(IInfoStore infoStore, ProbeBean bean) throws SDKException {
		ProbeInfoObject probe = newProbe(infoStore, bean.getProbeName(), bean.getType(), bean.getTimeout(),
				bean.getProbeClassName());
		PropertyBag input = bean.getInputPropertyBag();
		int total = input == null ? 0 : ((Integer) input.getItem(PropertyIDs.SI_TOTAL).getValue()).intValue();
		for (int i = 1; i <= total; i++) {
			PropertyBag param = input.getItem(PropertyIDs.define(String.valueOf(i))).getPropertyBag();
			Property value = param.getItem(PropertyIDs.SI_VALUE);
			probe.addInputProperty((String) param.getItem(PropertyIDs.SI_NAME).getValue(), value.getValue(),
					value.getFlags());
		}
		probe.save();
		return probe;
	}

	public static ProbeInfoObject createProbe(IInfoStore infoStore, ScriptProbeBean bean) throws SDKException {
		ProbeInfoObject probe = newProbe(infoStore, bean.getProbeName(), bean.getType(), bean.getTimeout(),
				SCRIPT_PROBE_CLASS);
		probe.addInputProperty("ProbeInputType", bean.isCommandLine() ? "CommandLine" : "ScriptUpload", 0);
		probe.addInputProperty("CommandLine", bean.getCommand(), 0);
		probe.addInputProperty("EnableVirtualMetrics", Boolean.valueOf(bean.isEnableVM()), 0);
		probe.addInputProperty("Delimiter", bean.getDelimiter(), 0);
		probe.addInputProperty("ProbeOutputType", bean.isFirstRowColNames() ? "TabularOutput" : "", 0);
		probe.addInputProperty("AnchorColumn", bean.getAnchorCol(), 0);
		probe.addInputProperty("MetricColumns", bean.getMetricCols(), 0);
		if (!bean.isCommandLine()) {
			probe.getFiles().addFile(bean.getScriptFile()).commit();
		}
		probe.save();
		return probe;
	}

	private static ProbeInfoObject newProbe(IInfoStore infoStore, String name, String type, int timeout,
			String className) throws SDKException {
		ProbeInfoObject probe = (ProbeInfoObject) ((InfoStore) infoStore).newObject(ProbeInfoObject.KIND, name);
		probe.define(type, timeout, className);
		return probe;
	}

	/** The object with this CUID where it is of this kind, else null. */
	public static IInfoObject validateDocument(String cuid, String kind, IInfoStore infoStore) throws SDKException {
		if (cuid == null) {
			return null;
		}
		IInfoObjects objects = infoStore.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_CUID='" + cuid.replace("'", "''")
				+ "' AND SI_KIND='" + kind.replace("'", "''") + "'");
		return objects.size() > 0 ? (IInfoObject) objects.get(0) : null;
	}
}
