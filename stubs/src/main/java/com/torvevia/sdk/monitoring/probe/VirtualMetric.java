// Stand-in for the BI platform's monitoring SDK: a metric with its unit and value, printed under its display name.
package com.torvevia.sdk.monitoring.probe;

public class VirtualMetric implements IVirtualMetric {

	private final String displayName;
	private final String unit;
	private Object value;

	public VirtualMetric(String name, String displayName, String unit) {
		this.displayName = displayName;
		this.unit = unit;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return displayName + "=" + value + (unit.isEmpty() ? "" : " " + unit);
	}
}
