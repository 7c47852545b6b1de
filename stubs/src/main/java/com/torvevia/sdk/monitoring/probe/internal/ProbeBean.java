// Stand-in for the BI platform's monitoring SDK: what ProbeAdd gives to create a class-based probe.
package com.torvevia.sdk.monitoring.probe.internal;

import com.crystaldecisions.celib.properties.PropertyBag;

public class ProbeBean {

	private String probeName;
	private int timeout;
	private String probeClassName;
	private PropertyBag inputPropertyBag;
	private String type;

	public String getProbeName() {
		return probeName;
	}

	public void setProbeName(String probeName) {
		this.probeName = probeName;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getProbeClassName() {
		return probeClassName;
	}

	public void setProbeClassName(String probeClassName) {
		this.probeClassName = probeClassName;
	}

	public PropertyBag getInputPropertyBag() {
		return inputPropertyBag;
	}

	public void setInputPropertyBag(PropertyBag inputPropertyBag) {
		this.inputPropertyBag = inputPropertyBag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
