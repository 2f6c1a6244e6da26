/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapPrimitive), written for this project
 * because no registry here serves that library. Only what the app uses is present.
 */
package org.ksoap2.serialization;

/** A simple value read from a reply; toString() gives its text. */
public class SoapPrimitive {
	final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
