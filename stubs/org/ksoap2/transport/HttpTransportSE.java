/*
 * Replacement for ksoap2's HttpTransportSE (the SOAP client library is not served): POSTs the
 * envelope's request with its SOAPAction over HttpURLConnection and parses the reply into the
 * envelope; an HTTP error or a SOAP Fault is thrown. Written from the app's callers.
 */
package org.ksoap2.transport;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	/** Logs each request and reply. */
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		String request = envelope.write();
		// With debug on, the request and the reply go to the log; ksoap2's HttpTransportSE instead
		// keeps them in its requestDump and responseDump fields.
		if (debug) {
			Log.d("HttpTransportSE", request);
		}
		byte[] body = request.getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			if (debug) {
				Log.d("HttpTransportSE", reply.toString("UTF-8"));
			}
			XmlPullParser xp = Xml.newPullParser();
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xp.setInput(new ByteArrayInputStream(reply.toByteArray()), null);
			if (status >= 300) {
				try {
					envelope.parse(xp); // a Fault in the reply is thrown with its faultstring
				} catch (XmlPullParserException e) {
					// not a SOAP reply: the status tells the error
				}
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			}
			envelope.parse(xp);
		} finally {
			connection.disconnect();
		}
	}
}
