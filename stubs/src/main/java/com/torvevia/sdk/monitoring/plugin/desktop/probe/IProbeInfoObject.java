// Stand-in for the BI platform's monitoring SDK: a probe, as the CMS keeps it.
package com.torvevia.sdk.monitoring.plugin.desktop.probe;

import com.crystaldecisions.celib.properties.Property;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;

import java.util.Map;

public interface IProbeInfoObject extends IInfoObject {

	/** "diag", "health" or "hybrid". */
	String getType();

	/** The probe's timeout in seconds. */
	int getTimeout();

	String getProbeClassName();

	/** Each input parameter's name mapped to its value's property. */
	Map<String, Property> getInputProperties();

	void setProbeResult(String result);

	void setProbeExecTime(long time);
}
