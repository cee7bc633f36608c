/*
 * Replacement for ksoap2's SoapPrimitive (the SOAP client library is not served): a reply
 * element that holds only text. Written from the app's callers.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String name;
	private final String value;

	/**
	 * Takes no namespace, unlike ksoap2's constructor, which takes namespace, name and value.
	 */
	public SoapPrimitive(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
