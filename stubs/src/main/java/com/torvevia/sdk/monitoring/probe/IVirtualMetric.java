// Stand-in for the BI platform's monitoring SDK: a metric that a health probe measures.
package com.torvevia.sdk.monitoring.probe;

public interface IVirtualMetric {

	void setValue(Object value);
}
