/*
 * Replacement for the ksoap2 SOAP client library (not served by any registry): the SOAP 1.1
 * envelope. It writes bodyOut into a request document and reads a reply document into bodyIn;
 * a Fault in the reply is thrown. Written from the app's callers.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request document, with bodyOut inside the Body. */
	public String write() {
		// Builds the request text itself, where ksoap2's write takes an XmlSerializer.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
		writeBody(sb);
		return sb.append("</v:Body></v:Envelope>").toString();
	}

	/** Reads a reply document into bodyIn; a Fault is thrown as an IOException with its faultstring. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		int t;
		while ((t = xp.next()) != XmlPullParser.END_DOCUMENT) {
			if (t == XmlPullParser.START_TAG && "Body".equals(xp.getName()) && ENV.equals(xp.getNamespace())) {
				break;
			}
		}
		if (t == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("no SOAP Body");
		}
		bodyIn = null;
		if (xp.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		// A Fault ends the parse with a plain IOException here; in ksoap2 the serialization
		// envelope keeps it in bodyIn as a SoapFault for getResponse to throw.
		if ("Fault".equals(xp.getName()) && ENV.equals(xp.getNamespace())) {
			String message = "SOAP Fault";
			int depth = xp.getDepth();
			while ((t = xp.next()) != XmlPullParser.END_DOCUMENT
					&& !(t == XmlPullParser.END_TAG && xp.getDepth() == depth)) {
				if (t == XmlPullParser.START_TAG && "faultstring".equals(xp.getName())) {
					message = "SOAP Fault: " + xp.nextText();
				}
			}
			throw new IOException(message);
		}
		parseBody(xp);
	}

	protected abstract void writeBody(StringBuilder sb);

	/** Reads the element the parser stands on (the first one in the Body). */
	protected abstract void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException;
}
