/*
 * Replacement for ksoap2's PropertyInfo (the SOAP client library is not served): a named
 * parameter of a SoapObject. Written from the app's callers.
 */
package org.ksoap2.serialization;

/**
 * Holds only a name and a value; ksoap2's PropertyInfo also carries a type and a namespace.
 */
public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
