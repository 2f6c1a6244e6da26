/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope), written for this project because no
 * registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SOAP 1.1 envelope: writes the Envelope/Header/Body frame around bodyOut and reads a reply's Body
 * into bodyIn (a {@link SoapFault} when the server answered with a fault).
 */
public abstract class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The parsed reply body: what the subclass reads from the response element, or a SoapFault. */
	public Object bodyIn;
	/** The request body written into v:Body. */
	public Object bodyOut;

	/** Only SOAP 1.1 ({@link #VER11}) is written, whatever version is given. */
	public SoapEnvelope(int version) {
	}

	/** The whole request envelope as XML text. */
	public String write() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:i=\"").append(XSI).append("\">");
		sb.append("<v:Header/><v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Parses a reply envelope and sets bodyIn. */
	public void parse(InputStream in) throws IOException {
		// Any v:Header in a reply is skipped; ksoap2 reads it into headerIn.
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are thrown, not printed to stderr
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		if (!isElement(root, ENV, "Envelope")) {
			throw new IOException("Not a SOAP envelope: " + root.getNodeName());
		}
		Element body = null;
		// Body may stand anywhere among the Envelope's children, and the last one wins; ksoap2
		// requires it first or right after Header.
		for (Element e = firstElement(root); e != null; e = nextElement(e)) {
			if (isElement(e, ENV, "Body")) {
				body = e;
			}
		}
		if (body == null) {
			throw new IOException("SOAP envelope without Body");
		}
		Element content = firstElement(body);
		if (content == null) {
			bodyIn = null;
		} else if (isElement(content, ENV, "Fault")) {
			bodyIn = new SoapFault(childText(content, "faultcode"), childText(content, "faultstring"));
		} else {
			bodyIn = readBody(content);
		}
	}

	/** Writes bodyOut into the Body element. */
	protected abstract void writeBody(StringBuilder sb) throws IOException;

	/** Turns the first element of a reply Body (not a fault) into bodyIn. */
	protected abstract Object readBody(Element element);

	protected static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	protected static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static boolean isElement(Element e, String namespace, String localName) {
		return namespace.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	// faultcode/faultstring are unqualified children of Fault
	private static String childText(Element parent, String localName) {
		for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
			if (localName.equals(e.getLocalName())) {
				return e.getTextContent();
			}
		}
		return null;
	}

	/** Escapes text for element content and attribute values. */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r': sb.append("&#13;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
