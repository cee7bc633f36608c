/*
 * Replacement for ksoap2's SoapSerializationEnvelope (the SOAP client library is not served):
 * writes the request SoapObject as the method element with one child element per property (a
 * null value as an empty element with i:nil="true") and reads the reply into SoapObject and
 * SoapPrimitive. Written from the app's callers.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Writes the method element in the default namespace, so that its children are qualified too. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply's element, or null when it has none. */
	public Object getResponse() {
		// Gives only the first property even when there are several; in that case ksoap2's
		// getResponse returns a Vector of all of them.
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		writeProperties(sb, request);
		sb.append("</").append(tag).append('>');
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		for (PropertyInfo p : object.properties) {
			sb.append('<').append(p.name);
			if (p.value == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			if (p.value instanceof SoapObject) {
				sb.append('>');
				writeProperties(sb, (SoapObject) p.value);
			} else {
				// Values of other classes go out as d:string through toString; ksoap2 throws for a
				// class it has no marshal for, Double too unless MarshalFloat is registered.
				String type = p.value instanceof Integer ? "int" : p.value instanceof Long ? "long"
						: p.value instanceof Boolean ? "boolean" : p.value instanceof Double ? "double" : "string";
				sb.append(" i:type=\"d:").append(type).append("\">").append(escape(p.value.toString()));
			}
			sb.append("</").append(p.name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		bodyIn = read(xp, true);
	}

	/** An element with child elements (or the reply's element) is a SoapObject, one with text a SoapPrimitive, a nil one null. */
	private static Object read(XmlPullParser xp, boolean object) throws IOException, XmlPullParserException {
		SoapObject element = new SoapObject(xp.getNamespace(), xp.getName());
		boolean nil = "true".equals(xp.getAttributeValue(XSI, "nil"));
		StringBuilder text = new StringBuilder();
		for (int t = xp.next(); t != XmlPullParser.END_TAG; t = xp.next()) {
			if (t == XmlPullParser.START_TAG) {
				String name = xp.getName();
				element.addProperty(name, read(xp, false));
				object = true;
			} else if (t == XmlPullParser.TEXT) {
				text.append(xp.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the reply");
			}
		}
		if (object) {
			return element;
		}
		return nil ? null : new SoapPrimitive(element.name, text.toString());
	}
}
