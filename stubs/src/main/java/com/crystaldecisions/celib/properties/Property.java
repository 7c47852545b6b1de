// Stand-in for the BI platform's client SDK: one property, a value with its flags.
package com.crystaldecisions.celib.properties;

public class Property {

	private final Object value;
	private final int flags;

	public Property(Object value, int flags) {
		this.value = value;
		this.flags = flags;
	}

	public boolean isContainer() {
		return value instanceof PropertyBag;
	}

	public PropertyBag getPropertyBag() {
		return (PropertyBag) value;
	}

	public Object getValue() {
		return value;
	}

	public int getFlags() {
		return flags;
	}
}
