/*
 * Stand-in server helper: reads a SOAP 1.1 request (the body's first element names the method; its
 * child elements are the parameters, by local name, namespaces ignored, nil as null) and writes the
 * XFire-style reply <ns:methodResponse><ns:out>TEXT</ns:out></ns:methodResponse> that ksoap2 callers read.
 */
package server;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Soap {
	public final String method;
	public final String namespace;
	public final Map<String, String> params = new HashMap<>();

	public Soap(byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element call = "Envelope".equals(root.getLocalName()) ? child(child(root, "Body"), null) : root;
		if (call == null)
			throw new IllegalArgumentException("no method element in the SOAP body");
		method = call.getLocalName();
		namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element p = (Element) n;
			boolean nil = false;
			for (int a = 0; a < p.getAttributes().getLength(); a++) {
				Node at = p.getAttributes().item(a);
				String name = at.getLocalName() != null ? at.getLocalName() : at.getNodeName();
				nil |= (name.equals("nil") || name.equals("null")) && at.getNodeValue().equals("true");
			}
			params.put(p.getLocalName(), nil ? null : p.getTextContent());
		}
	}

	/** The first element child of e, or the first one with that local name. */
	private static Element child(Element e, String localName) {
		if (e == null)
			return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	public String get(String name) {
		return params.get(name);
	}

	/** An int parameter; def when it is missing or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public String reply(String text) {
		String ns = namespace.isEmpty() ? "" : " xmlns:ns1=\"" + xml(namespace) + "\"";
		String p = namespace.isEmpty() ? "" : "ns1:";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + p + method + "Response" + ns + "><" + p + "out>" + xml(text) + "</" + p + "out></" + p + method
				+ "Response></soap:Body></soap:Envelope>";
	}

	public static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + xml(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
