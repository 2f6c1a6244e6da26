/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope), written for
 * this project because no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;

/**
 * Writes a {@link SoapObject} request as an operation element with one typed child per property,
 * and reads a reply's response element into a SoapObject of {@link SoapPrimitive} values.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** The app always sets false; only that style (prefixed operation element) is written. */
	public boolean dotNet;

	// Java type -> xsd type name and the marshal writing it (filled by Marshal.register)
	private final Map<Class<?>, String> mappedTypes = new LinkedHashMap<Class<?>, String>();
	private final Map<Class<?>, Marshal> marshals = new LinkedHashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Lets values of clazz be written as xsd:typeName by marshal. */
	public void addMapping(String typeName, Class<?> clazz, Marshal marshal) {
		mappedTypes.put(clazz, typeName);
		marshals.put(clazz, marshal);
	}

	/**
	 * The first value of the response element: a SoapPrimitive with its text ("" when empty), null
	 * when there is none. Throws the fault the server answered with.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn instanceof SoapObject) {
			SoapObject response = (SoapObject) bodyIn;
			// With several values, only the first is given here; ksoap2 returns them all in a
			// Vector.
			return response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
		}
		return null;
	}

	@Override
	protected void writeBody(StringBuilder sb) throws IOException {
		if (bodyOut == null) {
			return;
		}
		if (!(bodyOut instanceof SoapObject)) {
			throw new IOException("Cannot serialize body: " + bodyOut.getClass().getName());
		}
		SoapObject request = (SoapObject) bodyOut;
		String ns = escape(request.namespace == null ? "" : request.namespace);
		String tag = "n0:" + request.name;
		sb.append('<').append(tag).append(" xmlns:n0=\"").append(ns).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			writeProperty(sb, request.propertyNames.get(i), request.propertyValues.get(i));
		}
		sb.append("</").append(tag).append('>');
	}

	private void writeProperty(StringBuilder sb, String name, Object value) throws IOException {
		String type;
		String text;
		if (value == null) {
			sb.append('<').append(name).append(" i:nil=\"true\"/>");
			return;
		} else if (value instanceof String) {
			type = "string";
			text = (String) value;
		} else if (value instanceof Integer) {
			type = "int";
			text = value.toString();
		} else if (marshals.containsKey(value.getClass())) {
			type = mappedTypes.get(value.getClass());
			text = marshals.get(value.getClass()).writeInstance(value);
		} else {
			throw new IOException("Cannot serialize: " + value.getClass().getName() + " (" + name + ")");
		}
		sb.append('<').append(name).append(" i:type=\"d:").append(type).append("\">")
				.append(escape(text)).append("</").append(name).append('>');
	}

	@Override
	protected Object readBody(Element element) {
		SoapObject response = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element e = firstElement(element); e != null; e = nextElement(e)) {
			Object value;
			if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
				value = null;
			} else {
				value = new SoapPrimitive(e.getTextContent());
			}
			response.addProperty(e.getLocalName(), value);
		}
		return response;
	}
}
