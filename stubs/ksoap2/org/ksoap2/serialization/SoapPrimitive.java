/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapPrimitive), written for this project
 * because no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.serialization;

/** A simple value read from a reply; toString() gives its text. */
public class SoapPrimitive {
	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
