/*
 * Replacement for ksoap2's SoapObject (the SOAP client library is not served): a named element
 * in a namespace with ordered properties; the request's method element, or a reply element that
 * holds other elements. Written from the app's callers.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo p = new PropertyInfo();
		p.setName(name);
		p.setValue(value);
		return addProperty(p);
	}

	public SoapObject addProperty(PropertyInfo p) {
		properties.add(p);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/**
	 * Properties are read by index only; ksoap2's SoapObject also looks them up by name.
	 */
	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties) {
			sb.append(p.name).append('=').append(p.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
