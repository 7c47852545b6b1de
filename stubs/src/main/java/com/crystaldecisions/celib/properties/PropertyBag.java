// Stand-in for the BI platform's client SDK: properties by id, in the order they were set.
package com.crystaldecisions.celib.properties;

import com.crystaldecisions.celib.stringhandler.IStringHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag {

	private final Map<String, Property> items = new LinkedHashMap<String, Property>();
	private IStringHandler stringHandler;

	public Property getItem(String id) {
		return items.get(id);
	}

	public void setProperty(String id, Object value) {
		addItem(id, value, 0);
	}

	public void addItem(String id, Object value, int flags) {
		if (value instanceof String && stringHandler != null) {
			value = stringHandler.normalize((String) value);
		}
		items.put(id, new Property(value, flags));
	}

	public void setStringHandler(IStringHandler stringHandler) {
		this.stringHandler = stringHandler;
	}
}
